/*
 * Wraps a UserInfo that Gson reads from the JSON key user_info.
 */
package com.solvivel.app.entity

import com.google.gson.annotations.SerializedName

class LoginUserBean {


    @SerializedName("user_info")
    var userInfo: UserInfo? = null

}
