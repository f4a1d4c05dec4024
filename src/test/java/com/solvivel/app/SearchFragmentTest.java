/*
 * Checks the search tab: with a type chosen and a keyword typed, tapping the search icon starts an
 * activity whose url extra holds the search address with the keyword percent-encoded, while an
 * empty keyword gives a toast and starts nothing.
 */
package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import com.solvivel.app.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends BackendTestBase {

    @Test
    public void searchOpensTheChosenTypeWithTheEncodedKeyword() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = openTab(activity, R.id.search_fragment, SearchFragment.class).requireView();
        ((AppCompatSpinner) search.findViewById(R.id.type_spinner)).setSelection(1);
        ((EditText) search.findViewById(R.id.search_edit)).setText("a b&c");
        search.findViewById(R.id.search_iv).performClick();
        // Spinner position 1 gives the document path, and the keyword's space becomes %20, not a
        // plus, while the ampersand becomes %26 so it cannot split the query.
        assertEquals("https://www.app-portal.example/search/document?keywords=a%20b%26c",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void emptyKeywordShowsToastAndOpensNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = openTab(activity, R.id.search_fragment, SearchFragment.class).requireView();
        search.findViewById(R.id.search_iv).performClick();
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        // Null means the click started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
