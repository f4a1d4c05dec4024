package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivel.app.fragment.DocumentFragment;
import com.solvivel.app.fragment.IndexFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomeAndDocumentTabTest extends BackendTestBase {

    @Test
    public void homeTabShowsAdvertAndOpensItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = openTab(activity, R.id.index_fragment, IndexFragment.class).requireView();
        ImageView advert = home.findViewById(R.id.adIv);
        // A drawable on the advert view means the reply has been handled before the title is
        // clicked.
        waitUntil(() -> advert.getDrawable() != null);
        home.findViewById(R.id.title).performClick();
        // Robolectric records started intents instead of launching them; this call takes the next
        // one off that record.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.site.example/topic/getting-started", page.getStringExtra("url"));
    }

    @Test
    public void advertWithOtherTargetOpensThroughTheSystemAndHidesEmptyTitle() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Target 1 and an empty title and image exercise the other branch and the hidden title.
        HttpServer server = answerEverything("{\"code\":0,\"msg\":\"\",\"data\":{\"img\":\"\",\"title\":\"\",\"url\":\"https://other.example/ad\",\"target\":1}}", hits);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A hit only means the server answered; settle then lets the reply reach the main
            // thread before the views are checked.
            waitUntil(() -> hits.get() > 0);
            settle();
            View home = openTab(activity, R.id.index_fragment, IndexFragment.class).requireView();
            // An empty title is hidden with GONE rather than shown blank.
            assertEquals(View.GONE, home.findViewById(R.id.title).getVisibility());
            home.findViewById(R.id.adIv).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            // With a target other than 2, the url goes out as the data of an ACTION_VIEW intent.
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://other.example/ad", view.getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void documentTabListsTitlesAndOpensARow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openTab(activity, R.id.document_fragment, DocumentFragment.class).requireView().findViewById(R.id.document_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // findViewHolderForAdapterPosition only finds holders that a layout pass has bound, so the
        // list is first measured and laid out at a fixed 1080×1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 1 is the second row.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("接口说明", ((TextView) row.findViewById(R.id.doucment)).getText().toString());
        row.performClick();
        assertEquals("https://www.site.example/doc/api", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void nonZeroReplyCodeLeavesBothTabsAsTheyWere() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // The data array would parse as a valid document row, so an empty list afterwards shows
        // that the non-zero code alone blocked it.
        HttpServer server = answerEverything("{\"code\":500,\"msg\":\"busy\",\"data\":[{\"title\":\"x\",\"url\":\"y\"}]}", hits);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = openTab(activity, R.id.document_fragment, DocumentFragment.class).requireView().findViewById(R.id.document_rv);
            // Two hits cover the advert request and the document request that both tabs make.
            waitUntil(() -> hits.get() >= 2);
            settle();
            assertEquals(0, list.getAdapter().getItemCount());
            View home = openTab(activity, R.id.index_fragment, IndexFragment.class).requireView();
            assertEquals(View.GONE, home.findViewById(R.id.title).getVisibility());
            home.findViewById(R.id.adIv).performClick();
            // No url was stored from the failed reply, so clicking the image starts nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }
}
