/*
 * Exercises the mine tab of MainActivity under Robolectric against the backend the base class
 * provides. Each test starts from an empty user table, opens the tab through openMine, then fills
 * fields, calls listeners or clicks views, and checks which of the logged-in and logged-out
 * layouts shows, the latest toast, the saved vk and the rows in UserDatabase. Checks that depend
 * on a server answer poll with waitUntil instead of asserting straight after the click. The shared
 * fields are set in order: context before each test, then activity and mine by openMine.
 */
package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.solvivel.app.database.UserDatabase;
import com.solvivel.app.entity.UserInfo;
import com.solvivel.app.fragment.MineFragment;
import com.solvivel.app.utils.ConfigSharedPreferenceUitls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends BackendTestBase {
    private Context context;
    private MainActivity activity;
    /**
     * Root view of the fragment, set by openMine; login and text read it, so every test calls
     * openMine first.
     */
    private View mine;

    @Before
    public void clearStoredUser() {
        context = RuntimeEnvironment.getApplication();
        // Only the user table is emptied here, so a row left by an earlier test cannot make the
        // fragment start logged in; the saved vk is left as it is.
        UserDatabase.getInstance(context).getUserDao().deleteAllUser();
    }

    /** Opens the mine tab and waits for the area codes and the stored-login check. */
    private void openMine() throws Exception {
        // setup drives the activity through create, start and resume, so the fragment's start-up
        // requests are sent before openTab runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mine = openTab(activity, R.id.mine_fragment, MineFragment.class).requireView();
        AppCompatSpinner areas = mine.findViewById(R.id.area_spinner);
        // The spinner gets an adapter only once area data exist, so a non-null adapter is the sign
        // that the area request has answered.
        waitUntil(() -> areas.getAdapter() != null);
        settle();
    }

    /**
     * Fills both fields and clicks submit without waiting, so callers that expect a server answer
     * poll afterwards.
     */
    private void login(String account, String password) {
        ((EditText) mine.findViewById(R.id.account_edit)).setText(account);
        ((EditText) mine.findViewById(R.id.password_edit)).setText(password);
        mine.findViewById(R.id.subimt_btn).performClick();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    @Test
    public void areaCodesFillSpinnerAndFirstRecommendedIsSelected() throws Exception {
        openMine();
        AppCompatSpinner areas = mine.findViewById(R.id.area_spinner);
        // Three entries come from the area list the backend serves.
        assertEquals(3, areas.getAdapter().getCount());
        assertEquals("(+1) 美国", areas.getAdapter().getItem(0));
        // Position 1 is selected even though item 0 exists, which shows the fragment chooses the
        // entry instead of keeping the spinner's default first item.
        assertEquals(1, areas.getSelectedItemPosition());
    }

    @Test
    public void areaRowShowsOnlyForANumericAccount() throws Exception {
        openMine();
        EditText account = mine.findViewById(R.id.account_edit);
        View areaRow = mine.findViewById(R.id.phone_area_layout);
        String[] accounts = {"13800000000", "reader@site.example", ""};
        // Paired by index with accounts: only the all-digit account shows the area row, and the
        // email and the empty text hide it.
        int[] expected = {View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < accounts.length; i++) {
            account.setText(accounts[i]);
            // Calling the focus listener with false acts as the user leaving the field; the test
            // relies on that listener to update the row.
            account.getOnFocusChangeListener().onFocusChange(account, false);
            // The account is the assert message, so a failure names which input broke.
            assertEquals(accounts[i], expected[i], areaRow.getVisibility());
        }
    }

    @Test
    public void loginStoresAndShowsTheUser() throws Exception {
        openMine();
        login("13800000000", "123456");
        waitUntil(() -> mine.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.no_login_layout).getVisibility());
        assertEquals("小明", text(R.id.nick_name_tv));
        assertEquals("性别: 女", text(R.id.sex_tv));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(ConfigSharedPreferenceUitls.INSTANCE.getLoginVk(context));
        // The first stored row must carry the uid the backend returned for this account.
        UserInfo stored = UserDatabase.getInstance(context).getUserDao().getAllUser().get(0);
        assertEquals(10001L, stored.getUid());
        ImageView avatar = mine.findViewById(R.id.icon_iv);
        // The avatar appears only after the layout switches, so it gets its own wait instead of an
        // assert.
        waitUntil(() -> avatar.getDrawable() != null);
    }

    @Test
    public void loginRefusalsShowTheirToasts() throws Exception {
        openMine();
        // An empty password is refused before any request, so the toast is checked at once without
        // waiting.
        login("13800000000", "");
        assertEquals("账号或密码不能为空!", ShadowToast.getTextOfLatestToast());
        // A wrong password does reach the server, so its refusal toast is polled for.
        login("13800000000", "wrong");
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        int port;
        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // nothing listening there, so requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        pointAppAt("http://localhost:" + port + "/");
        login("13800000000", "123456");
        // With the app pointed at that closed port, the third login fails on the connection and
        // gives the general failure toast rather than the server's refusal text.
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_login_layout).getVisibility());
        assertNull(ConfigSharedPreferenceUitls.INSTANCE.getLoginVk(context));
    }

    @Test
    public void storedLoginIsKeptForAKnownVkAndLogoutClearsIt() throws Exception {
        openMine();
        login("reader@site.example", "secret");
        waitUntil(() -> mine.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);

        // A second activity and fragment must restore the login from the saved vk; the nickname
        // shows only after the info request answers, hence the wait.
        openMine();
        waitUntil(() -> "读者".equals(text(R.id.nick_name_tv)));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.login_layout).getVisibility());

        // Logging out has to clear both the saved vk and the stored rows, as the asserts below
        // check.
        mine.findViewById(R.id.logout_btn).performClick();
        waitUntil(() -> mine.findViewById(R.id.no_login_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.login_layout).getVisibility());
        assertNull(ConfigSharedPreferenceUitls.INSTANCE.getLoginVk(context));
        assertTrue(UserDatabase.getInstance(context).getUserDao().getAllUser().isEmpty());
    }

    @Test
    public void unknownVkClearsTheStoredUser() throws Exception {
        // A vk the backend holds no session for, stored together with a user row before the tab
        // opens.
        ConfigSharedPreferenceUitls.INSTANCE.saveLoginVk(context, "expired");
        UserInfo old = new UserInfo();
        old.setNickname("旧用户");
        UserDatabase.getInstance(context).getUserDao().insertUser(old);
        openMine();
        // The stored-login check gets a refusal for that vk, and the fragment then empties the
        // table, resets the layout and clears the vk.
        waitUntil(() -> UserDatabase.getInstance(context).getUserDao().getAllUser().isEmpty());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_login_layout).getVisibility());
        assertNull(ConfigSharedPreferenceUitls.INSTANCE.getLoginVk(context));
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        openMine();
        // Paired by index with urls below.
        int[] links = {R.id.get_password_tv, R.id.register_tv, R.id.user_rule_tv, R.id.privacy_agreement_tv};
        String[] urls = {"https://passport.app-portal.example/find_password", "https://passport.app-portal.example/sign/up",
                "https://www.app-portal.example/sign/user_agreement", "https://www.app-portal.example/sign/privacy_policy"};
        for (int i = 0; i < links.length; i++) {
            mine.findViewById(links[i]).performClick();
            // getNextStartedActivity removes each started intent as it reads it, so every click's
            // intent is checked once, in order.
            assertEquals(urls[i], shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }
    }
}
