package com.solvivel.app;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches MainActivity in Robolectric against the backend stand-in
 * and prints what the first screen shows once the replies have come in. Its name keeps it out of
 * the test run; it is run alone with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends BackendTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + backend.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment currently in the content frame; on a fresh start this is the home tab.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout);
        TextView title = home.requireView().findViewById(R.id.title);
        ImageView advert = home.requireView().findViewById(R.id.adIv);
        // The title only becomes visible once the advert reply has been handled, so waiting here
        // means the reply has arrived.
        waitUntil(() -> title.getVisibility() == View.VISIBLE);
        // The image may never load. After 5 seconds the wait ends and the screen reports "none",
        // instead of running into waitUntil's 15-second timeout and failing.
        long imageDeadline = System.currentTimeMillis() + 5000;
        waitUntil(() -> advert.getDrawable() != null || System.currentTimeMillis() > imageDeadline);

        StringBuilder screen = new StringBuilder("\n=== MainActivity ===\n");
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getMenu();
        screen.append("tabs:");
        for (int i = 0; i < menu.size(); i++) {
            // For example, if the second of three tabs is checked, the line reads "tabs: A [B] C".
            screen.append(menu.getItem(i).isChecked() ? " [" + menu.getItem(i).getTitle() + "]" : " " + menu.getItem(i).getTitle());
        }
        screen.append("\nhome tab (").append(home.getClass().getSimpleName()).append("):\n");
        screen.append("  advert image: ").append(advert.getDrawable() == null ? "none" : "shown").append('\n');
        screen.append("  advert title: ").append(title.getText()).append('\n');
        // The privacy dialog appears only while the policy has not been agreed to, so its texts
        // are printed only when one is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog: ").append(((TextView) dialog.findViewById(R.id.tv_title)).getText()).append('\n');
            screen.append("  ").append(((TextView) dialog.findViewById(R.id.tv_content)).getText()).append('\n');
            screen.append("  [").append(((TextView) dialog.findViewById(R.id.btn_cancel)).getText()).append("] [")
                    .append(((TextView) dialog.findViewById(R.id.btn_agreed)).getText()).append("]\n");
        }
        System.out.println(screen);
    }
}
