/*
 * Tests WebViewActivity through Robolectric's ShadowWebView. Each test opens the activity with a
 * url extra, then reads what the shadow recorded as the last loaded URL and its extra headers, or
 * calls the WebViewClient and WebChromeClient that the activity installed directly. The cases
 * cover following a link inside the view, taking the page title, stepping back through history
 * before finishing, which URLs get the vk header, and starting with a null context.
 */
package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvivel.app.utils.ConfigSharedPreferenceUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        // The url travels as the url extra, and setup runs create, so the first load happens
        // before this returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET request with a gesture and no headers, built by hand.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void pageLoadsFollowsLinksTakesTitleAndStepsBack() {
        WebViewActivity activity = open("https://www.site.example/doc/install");
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.site.example/doc/install", shadow.getLastLoadedUrl());
        // The first load already carries the clienttype header.
        assertEquals("3", shadow.getLastAdditionalHttpHeaders().get("clienttype"));

        // True means the activity handled the link itself, loading it in the same view with the
        // same header.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, request("https://www.site.example/doc/api")));
        assertEquals("https://www.site.example/doc/api", shadow.getLastLoadedUrl());
        assertEquals("3", shadow.getLastAdditionalHttpHeaders().get("clienttype"));

        shadow.getWebChromeClient().onReceivedTitle(web, "接口说明");
        assertEquals("接口说明", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());

        shadow.pushEntryToHistory("https://www.site.example/doc/install"); // as the loads would
        shadow.pushEntryToHistory("https://www.site.example/doc/api");
        // With two history entries, the first click goes back once instead of finishing.
        activity.findViewById(R.id.return_iv).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadow.getGoBackInvocations());
        // After that step nothing is left to go back to, so the second click finishes the
        // activity.
        activity.findViewById(R.id.return_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vkHeaderOnlyForHttpsOnTheAppsHosts() {
        ConfigSharedPreferenceUitls.INSTANCE.saveLoginVk(RuntimeEnvironment.getApplication(), "vk-1");
        String[] urls = {"https://passport.site.example/sign/up", "http://www.site.example/doc", "https://other.example/"};
        // Null means no vk header: only the https URL on the app's host gets it, not the
        // plain-http one or another host.
        String[] expected = {"vk-1", null, null};
        for (int i = 0; i < urls.length; i++) {
            WebView web = open(urls[i]).findViewById(R.id.webview);
            assertEquals(urls[i], expected[i], shadowOf(web).getLastAdditionalHttpHeaders().get("vk"));
        }
    }

    @Test
    public void startingWithoutAContextOpensNothing() {
        // With a null context the call must return without starting anything, which the
        // application's started-activity queue confirms.
        WebViewActivity.Companion.startActivity(null, "https://www.site.example/doc");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
