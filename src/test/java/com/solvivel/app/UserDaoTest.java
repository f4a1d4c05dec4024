/*
 * Drives UserDao through UserDatabase in one test: insert three rows, read them newest first,
 * update one by its id, delete one, reopen the same file with a second Room instance to see the
 * writes on disk, then empty the table.
 */
package com.solvivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.solvivel.app.dao.UserDao;
import com.solvivel.app.database.UserDatabase;
import com.solvivel.app.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    /**
     * Every row gets the same uid and avatar, so rows differ only in nickname and generated id.
     */
    private static UserInfo user(String nickname) {
        UserInfo user = new UserInfo();
        user.setNickname(nickname);
        user.setUid(7);
        user.setAvatar("a.png");
        return user;
    }

    @Test
    public void insertUpdateDeleteAndListNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        UserDao dao = UserDatabase.getInstance(context).getUserDao();
        // Leftover rows would shift the list positions read below, so the table is emptied first.
        dao.deleteAllUser();
        dao.insertUser(user("a"), user("b"), user("c"));
        List<UserInfo> all = dao.getAllUser();
        assertEquals("c", all.get(0).getNickname());
        assertEquals("a", all.get(2).getNickname());
        // Ids grow with insertion, and the list is ordered by id descending, so c, inserted last,
        // comes first.
        assertTrue(all.get(0).getId() > all.get(1).getId());

        UserInfo changed = user("b2");
        // Copying the id makes the update hit the existing row b; the null avatar checks that a
        // null overwrites the old value.
        changed.setId(all.get(1).getId());
        changed.setAvatar(null);
        changed.setGender("female");
        dao.updateUser(changed);
        // The ids are unchanged, so the updated row is still at index 1.
        UserInfo stored = dao.getAllUser().get(1);
        assertEquals("b2", stored.getNickname());
        assertNull(stored.getAvatar());
        assertEquals("female", stored.getGender());

        dao.deleteUser(all.get(0));
        assertEquals(2, dao.getAllUser().size());
        String file = UserDatabase.getInstance(context).getOpenHelper().getWritableDatabase().getPath();
        // Room otherwise throws on main-thread queries, and the test runs on the main thread.
        UserDatabase reopened = Room.databaseBuilder(context, UserDatabase.class, file).allowMainThreadQueries().build();
        // With c deleted, the newest remaining row is the updated b2.
        assertEquals("b2", reopened.getUserDao().getAllUser().get(0).getNickname());
        reopened.close();

        dao.deleteAllUser();
        assertTrue(dao.getAllUser().isEmpty());
    }
}
