/*
 * Shows either a login form or the signed-in user's profile, and picks between them by whether the
 * local user table has any row. When the view is created, it asks for the area-code list to fill
 * the country spinner, wires the form's buttons and links, and then asks the server for the
 * current user. That reply either saves the user or clears local state, and setLoginView then
 * redraws the screen from the table. Login stores the returned vk in shared preferences before
 * fetching the user again, and logout clears both the table and the vk. Every request's Disposable
 * is added to the base fragment's disposables.
 */
package com.solvivel.app.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner

import com.makeramen.roundedimageview.RoundedImageView
import com.solvivel.app.R
import com.solvivel.app.WebViewActivity
import com.solvivel.app.base.ImageLoader
import com.solvivel.app.database.UserDatabase
import com.solvivel.app.entity.CountryCodeBean
import com.solvivel.app.entity.LoginBean
import com.solvivel.app.entity.LoginUserBean
import com.solvivel.app.entity.UserInfo
import com.solvivel.app.net.ApiNetManager
import com.solvivel.app.net.ResponseCallBack
import com.solvivel.app.net.ResultBean
import com.solvivel.app.utils.ConfigSharedPreferenceUitls

import io.reactivex.disposables.Disposable

import java.util.regex.Pattern

/**
 * 我的
 *
 */
class MineFragment : BaseFragment() {
    /**
     * Holds the area codes from the last successful getAreaList reply, in the same order as the
     * spinner's entries, so a spinner position indexes straight into this list; login does nothing
     * while it is empty.
     */
    private val areaCodeList: ArrayList<CountryCodeBean> = ArrayList()

    /**
     * Built on first use from the fragment's context, then reused for every table read and write
     * below.
     */
    private val mUserDataBase: UserDatabase by lazy{
        UserDatabase.getInstance(context)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * getAreaCode starts first so the spinner can fill while the user types. getUserData runs
     * last, after every listener is set, and its reply decides which layout is visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getAreaCode()
        view.findViewById<Button>(R.id.subimt_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                hideSoftInput()
                login()
            }
        })
        view.findViewById<TextView>(R.id.logout_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loginOut()
            }
        })
        // 失去焦点时，纯数字账号才显示区号选择
        view.findViewById<EditText>(R.id.account_edit).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // Acts only when focus leaves the field. For example, "12345" shows the area
                    // picker, while "bob.x" hides it. An empty field also hides it, because
                    // "[0-9]*" matches the empty string, which is why the isEmpty check is needed
                    // as well.
                    if (!hasFocus) {
                        val pattern: Pattern? =
                            Pattern.compile("[0-9]*")
                        val isNum = pattern?.matcher(
                            view.findViewById<EditText>(R.id.account_edit).text.toString()
                        )?.matches()
                        if (isNum == true &&
                            !TextUtils.isEmpty(
                                view.findViewById<EditText>(R.id.account_edit).text.toString()
                            )
                        ) {
                            view.findViewById<LinearLayout>(R.id.phone_area_layout)
                                .visibility = View.VISIBLE
                        } else {
                            view.findViewById<LinearLayout>(R.id.phone_area_layout)
                                .visibility = View.GONE
                        }
                    }
                }
            }

        // Tapping the background only dismisses the keyboard.
        view.findViewById<FrameLayout>(R.id.mine_frame_layout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                hideSoftInput()
            }
        })

        // This link and the next three open fixed pages in WebViewActivity, not native screens.
        view.findViewById<TextView>(R.id.get_password_tv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.startActivity(
                    requireContext(),
                    "https://passport.app-portal.example/find_password"
                )
            }
        })

        view.findViewById<TextView>(R.id.register_tv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.startActivity(
                    requireContext(),
                    "https://passport.app-portal.example/sign/up"
                )
            }
        })

        view.findViewById<TextView>(R.id.user_rule_tv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.startActivity(
                    requireContext(),
                    "https://www.app-portal.example/sign/user_agreement"
                )
            }
        })

        view.findViewById<TextView>(R.id.privacy_agreement_tv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.startActivity(
                    requireContext(),
                    "https://www.app-portal.example/sign/privacy_policy"
                )
            }
        })

        getUserData()
    }

    /**
     * Uses the root view's window token with no flags; when the manager lookup returns null,
     * nothing happens.
     */
    private fun hideSoftInput() {
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                view?.windowToken,
                0
            ) //隐藏键盘
        }
    }

    /**
     * Any request failure clears local state and shows the form. A reply with a code other than 0
     * changes nothing, so the profile stays on screen.
     */
    private fun loginOut() {
        ApiNetManager.loginout(object : ResponseCallBack<ResultBean<Any>>() {
            override fun onDisposable(d: Disposable) {
                disposables.add(d)
            }

            override fun onSuccess(t: ResultBean<Any>?) {
                if (t != null && t.code == 0) {
                    clearUser()
                    setLoginView()
                }
            }

            override fun onFailure(errorMsg: String?) {
                clearUser()
                setLoginView()
            }
        })
    }

    /**
     * On code 0, the list is replaced as a whole and the spinner is rebuilt. A null data list or a
     * failure keeps the previous list, which is empty on first load, so login stays blocked.
     */
    private fun getAreaCode(){
        ApiNetManager.getAreaList(object : ResponseCallBack<ResultBean<Any>>(){
            override fun onDisposable(d: Disposable) {
                disposables.add(d)
            }

            override fun onSuccess(result: ResultBean<Any>?) {
                if (result != null && result.code == 0) {
                    val dataList = result.getArrayData(CountryCodeBean::class.java)
                    dataList?.let {
                        areaCodeList.clear()
                        areaCodeList.addAll(it)
                        setAreaSpinner()
                    }
                }
            }

            override fun onFailure(errorMsg: String?) {

            }
        })
    }

    /**
     * Each label is "(+code_number) name". For example, code_number 44 and name "UK" give "(+44)
     * UK", and the labels keep the list's order.
     */
    private fun setAreaSpinner(){
        val nameArray = ArrayList<String>()
        areaCodeList.forEach{
            nameArray.add("(+${it.code_number}) ${it.name}")
        }
        val nameAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, nameArray)
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view?.findViewById<AppCompatSpinner>(R.id.area_spinner)?.adapter = nameAdapter
        // 默认选中第一个推荐的区号
        var count = 0
        // count is the index of the current entry, and the first entry with recommend == 1 is
        // selected. For example, recommend values [0, 0, 1, 1] select position 2. If no entry
        // matches, the spinner keeps its default position.
        for (bean in areaCodeList) {
            if (bean.recommend == 1) {
                view?.findViewById<AppCompatSpinner>(R.id.area_spinner)?.setSelection(count, true)
                break
            }
            count++
        }
    }

    /**
     * Requires a loaded area list, because the spinner position is used as an index into
     * areaCodeList. The selected code_number is sent even when the account is not numeric and the
     * area picker is hidden.
     */
    private fun login(){
        if (areaCodeList.isEmpty()) return
        val areaCodeId = areaCodeList[view?.findViewById<AppCompatSpinner>(R.id.area_spinner)!!.selectedItemPosition].code_number
        val account = view?.findViewById<EditText>(R.id.account_edit)?.text.toString()
        val psw = view?.findViewById<EditText>(R.id.password_edit)?.text.toString()
        // TextUtils.isEmpty only checks length, so whitespace-only input passes this check and is
        // sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(psw)){
            Toast.makeText(requireContext(), "账号或密码不能为空!", Toast.LENGTH_LONG).show()
            return
        }
        ApiNetManager.login(areaCodeId,account,psw,object : ResponseCallBack<ResultBean<Any>>(){
            override fun onDisposable(d: Disposable) {
                disposables.add(d)
            }

            // On code 0, the vk is saved and getUserData is called, and that call is what switches
            // the layout to the profile. On any other code, the server's msg is shown if there is
            // one; otherwise nothing is shown.
            override fun onSuccess(result: ResultBean<Any>?) {
                if (result != null && result.code == 0){
                    val loginData = result.getData(LoginBean::class.java)
                    loginData?.let {
                        ConfigSharedPreferenceUitls.saveLoginVk(requireContext(),
                            it.vk!!
                        )
                    }
                    getUserData()
                    Toast.makeText(requireContext(), "登录成功", Toast.LENGTH_SHORT).show()
                }else if(!TextUtils.isEmpty(result?.msg)){
                    Toast.makeText(requireContext(), result?.msg, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(errorMsg: String?) {
                Toast.makeText(requireContext(), "登录失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * A reply with code 0 saves its userInfo, and a missing userInfo leaves the table as it was.
     * Any other code is treated as signed out, and a failure clears state silently. Every path
     * ends in setLoginView, so the screen always follows the table.
     */
    private fun getUserData(){
        ApiNetManager.getUserInfo(object : ResponseCallBack<ResultBean<Any>>(){
            override fun onDisposable(d: Disposable) {
                disposables.add(d)
            }

            override fun onSuccess(t: ResultBean<Any>?) {
                if (t != null && t.code == 0){
                    val loginUserData = t.getData(LoginUserBean::class.java)
                    loginUserData?.userInfo?.let {
                        saveUser(it)
                    }
                }else{
                    // The table is read before clearUser so that the logout toast appears only
                    // when a stored user is really being removed, not on a first launch with no
                    // session.
                    val userDao  = mUserDataBase.userDao
                    val loginUser = userDao.getAllUser()
                    if (loginUser.isNotEmpty()){
                        Toast.makeText(requireContext(), "退出登录成功", Toast.LENGTH_SHORT).show()
                    }
                    clearUser()
                }
                setLoginView()
            }

            override fun onFailure(errorMsg: String?) {
                clearUser()
                setLoginView()
            }
        })
    }

    /**
     * Removes both the user rows and the stored vk, so later reads treat the app as logged out.
     */
    private fun clearUser(){
        val userDao  = mUserDataBase.userDao
        userDao?.deleteAllUser()
        ConfigSharedPreferenceUitls.removeLoginVk(requireContext())
    }

    private fun saveUser(loginUser: UserInfo?){
        if (loginUser != null) {
            val userDao  = mUserDataBase.userDao
            // Deleting first means earlier users are not left next to the newly inserted one,
            // which setLoginView reads as row 0.
            userDao?.deleteAllUser()
            userDao?.insertUser(loginUser)
        }
    }

    /**
     * Draws the screen from the local table, not from any network reply, and uses the first row as
     * the signed-in user.
     */
    private fun setLoginView(){
        val userDao  = mUserDataBase.userDao
        val loginUser = userDao.getAllUser()
        if (loginUser.isNotEmpty()){
            val userInfo = loginUser[0]
            view?.findViewById<RelativeLayout>(R.id.login_layout)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.no_login_layout)?.visibility = View.GONE
            // The nickname and gender are written only when present; otherwise the text views keep
            // whatever they showed before.
            if (!TextUtils.isEmpty(userInfo.nickname)){
                view?.findViewById<TextView>(R.id.nick_name_tv)?.text = userInfo.nickname
            }
            if (userInfo.gender != null){
                // "female" shows the female label, and any other non-null value, including an
                // empty string, shows the male label.
                if (userInfo.gender == "female"){
                    view?.findViewById<TextView>(R.id.sex_tv)?.text = "性别: 女"
                }else{
                    view?.findViewById<TextView>(R.id.sex_tv)?.text = "性别: 男"
                }
            }
            // Loads the avatar into the rounded image, with the smile emoji resource as the image
            // to show when none is loaded.
            ImageLoader.instance
                .loadImage(
                    requireContext(),
                    userInfo.avatar,
                    view!!.findViewById<RoundedImageView>(R.id.icon_iv),
                    R.mipmap.emoji_01_smile)
        }else{
            // With no stored user, the profile is hidden and the login form is shown.
            view?.findViewById<RelativeLayout>(R.id.login_layout)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.no_login_layout)?.visibility = View.VISIBLE
        }
    }
}
