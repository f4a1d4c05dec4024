package com.solvivel.app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The logged-in user, filled by Gson from "user_info" and stored in the UserInfo table.
 */
@Entity(tableName = "UserInfo")
class UserInfo {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var avatar: String? = null
    var uid: Long = 0
    @ColumnInfo(name = "nick_name")
    var nickname: String? = null
    var gender: String? = null
}
