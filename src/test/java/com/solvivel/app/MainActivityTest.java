package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvivel.app.fragment.BaseFragment;
import com.solvivel.app.fragment.DocumentFragment;
import com.solvivel.app.fragment.IndexFragment;
import com.solvivel.app.fragment.MineFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTestBase {

    @Test
    public void startShowsHomeTabWithAdvertTitle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigationView);
        assertEquals(4, nav.getMenu().size());
        // The home tab is the one selected on start.
        assertEquals(R.id.index_fragment, nav.getSelectedItemId());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout);
        assertTrue(shown instanceof IndexFragment);
        TextView title = shown.requireView().findViewById(R.id.title);
        // The title stays hidden until the advert reply arrives.
        waitUntil(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("新手入门：三分钟读懂文档", title.getText().toString());
    }

    @Test
    public void switchingTabsHidesAndShowsTheSameFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IndexFragment home = openTab(activity, R.id.index_fragment, IndexFragment.class);
        DocumentFragment documents = openTab(activity, R.id.document_fragment, DocumentFragment.class);
        // Leaving a tab hides its fragment rather than removing it.
        assertTrue(home.isHidden());
        assertFalse(documents.isHidden());
        assertSame(home, openTab(activity, R.id.index_fragment, IndexFragment.class));
        assertFalse(home.isHidden());
        assertTrue(documents.isHidden());
        // Switching back did not add a second IndexFragment.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof IndexFragment).count());
    }

    @Test
    public void privacyDialogReturnsUntilAgreed() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Dismissing the dialog without agreeing stores nothing, so the next launch shows a new
        // dialog.
        first.dismiss();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        // Agreeing stores the flag, so the third launch shows no dialog and the latest one is
        // still the second.
        second.findViewById(R.id.btn_agreed).performClick();
        assertFalse(second.isShowing());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyDialogCancelClosesAndLinksOpenPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        // The dialog text holds exactly two clickable spans: the user agreement first, then the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://www.app-site.example/sign/user_agreement", agreement.getStringExtra("url"));
        links[1].onClick(content);
        assertEquals("https://www.app-site.example/sign/privacy_policy", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Cancel closes the dialog and finishes the activity without starting any page.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recreatingKeepsOneCopyOfEachTabAndTheOpenTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the Mine tab adds a second tab fragment; the document tab is never opened, which
        // is why two tabs are expected after recreating.
        openTab(controller.get(), R.id.mine_fragment, MineFragment.class);
        // recreate runs the save-and-restore cycle, so the fragments come back from saved state
        // rather than being added again.
        MainActivity activity = controller.recreate().get();
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BaseFragment).collect(Collectors.toList());
        assertEquals(2, tabs.size());
        assertEquals(R.id.mine_fragment, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        Fragment home = tabs.stream().filter(f -> f instanceof IndexFragment).findFirst().get();
        Fragment mine = tabs.stream().filter(f -> f instanceof MineFragment).findFirst().get();
        assertTrue(home.isHidden());
        assertFalse(mine.isHidden());
        assertSame(home, openTab(activity, R.id.index_fragment, IndexFragment.class));
        assertFalse(home.isHidden());
        assertTrue(mine.isHidden());
    }

    @Test
    public void leavingBeforeRepliesArriveRunsNoReplyHandler() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // The advert path gets a target-2 advert, and every other path gets code 1 with null data.
        // The latch holds each reply until release opens.
        HttpServer server = answer(path -> path.endsWith("index_ad")
                ? "{\"code\":0,\"msg\":\"\",\"data\":{\"img\":\"\",\"title\":\"t\",\"url\":\"u\",\"target\":2}}"
                : "{\"code\":1,\"msg\":\"\",\"data\":null}", hits, release);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            openTab(controller.get(), R.id.mine_fragment, MineFragment.class);
            // The activity is destroyed while every reply is still held, so the views are gone
            // before any reply arrives.
            controller.pause().stop().destroy();
            release.countDown();
            long end = System.currentTimeMillis() + 1000;
            // Three requests are expected in all. The one-second limit ends the wait early instead
            // of hitting waitUntil's 15-second failure if fewer come.
            waitUntil(() -> hits.get() == 3 || System.currentTimeMillis() > end);
            settle();
            // Comparing against an empty list makes a failure print every RxJavaError message.
            assertEquals(List.of(), ShadowLog.getLogsForTag("RxJavaError").stream().map(log -> log.msg).collect(Collectors.toList()));
        } finally {
            server.stop(0);
        }
    }
}
