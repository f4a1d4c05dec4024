package com.solvivel.app.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.solvivel.app.dao.UserDao;
import com.solvivel.app.entity.UserInfo;

/**
 * The local store of the logged-in user. MineFragment calls the DAO from its reply callbacks on
 * the main thread, so main-thread queries are allowed.
 */
@Database(entities = {UserInfo.class}, version = 1, exportSchema = false)
public abstract class UserDatabase extends RoomDatabase {
    private static final String DB_NAME = "user_database.db";
    private static volatile UserDatabase instance;

    public static synchronized UserDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract UserDao getUserDao();
}
