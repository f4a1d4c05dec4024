/*
 * Declares the database operations on UserInfo rows: varargs insert, delete and update of whole
 * entities, clearing the table, and listing every row.
 */
package com.solvivel.app.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.solvivel.app.entity.UserInfo;

import java.util.List;

/**
 * Description: 数据访问对象
 */
@Dao
public interface UserDao {

    @Insert
    void insertUser(UserInfo... userInfos);

    @Delete
    void deleteUser(UserInfo... userInfos);

    @Update
    void updateUser(UserInfo... userInfos);

    /**
     * Removes all rows with a single statement.
     */
    @Query("DELETE FROM UserInfo")
    void deleteAllUser();

    /**
     * 按ID倒序
     */
    @Query("SELECT * FROM UserInfo ORDER BY ID DESC")
    List<UserInfo> getAllUser();
}
