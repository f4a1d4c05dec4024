/*
 * Shows the page named by the "url" intent extra in a WebView with a title bar and a back button.
 * The first page load and each link followed inside the page go through loadUrl. loadUrl sends a
 * clienttype header and adds the stored vk value only for https URLs whose host matches a
 * Constants base URL. Page titles reported by the WebChromeClient replace the bar title, and the
 * back button walks the WebView history before finishing.
 */
package com.solvivel.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.solvivel.app.base.Constants
import com.solvivel.app.utils.ConfigSharedPreferenceUitls
import kotlinx.android.synthetic.main.activity_web.*

class WebViewActivity : AppCompatActivity(){
    // Null when the intent carries no "url" extra.
    private var mUrl:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // Settings are applied before the first loadUrl, so the first page already runs with
        // JavaScript and DOM storage enabled.
        initWebSetting()
        mUrl = intent.getStringExtra("url")
        loadUrl(mUrl,webview)
        webview.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request gives the string "null", which isAppHost rejects because it has
                // no https scheme; returning true stops the WebView loading the request itself, so
                // each navigation gets the headers from loadUrl.
                val url = request?.url.toString()
                loadUrl(url,view)
                return true
            }
        }
        return_iv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBack()
            }
        })
    }

    companion object{
        fun startActivity(ctx:Context?,url: String?){
            if (ctx == null) return
            val intent = Intent(ctx, WebViewActivity::class.java)
            // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes activities
            // above an existing instance in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("url",url)
            ctx.startActivity(intent)
        }
    }

    private fun loadUrl(url:String?,v:WebView?){
        val hashMap = LinkedHashMap<String,String>()
        hashMap["clienttype"] = "3"
        // Other hosts get only clienttype, and a null stored vk is left out.
        if (isAppHost(url)) {
            val vk = ConfigSharedPreferenceUitls.getLoginVk(this)
            if (vk != null) {
                hashMap["vk"] = vk
            }
        }
        v?.loadUrl(url,hashMap)
    }

    private fun isAppHost(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        // An http URL to a base host fails here; scheme and host are both compared ignoring case.
        if (!"https".equals(uri.scheme, ignoreCase = true)) return false
        val host = uri.host ?: return false
        // Only the host of each base URL is compared, so any path or port on that host matches,
        // while a subdomain of it does not.
        return listOf(Constants.baseUrl, Constants.baseUrl_2).any { host.equals(Uri.parse(it).host, ignoreCase = true) }
    }

    private fun initWebSetting(){
        val webSetting = webview.settings
        webSetting.javaScriptEnabled = true//启用或禁用JavaScript
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;//列宽不超过屏幕
        webSetting.useWideViewPort = true//启用或禁用adopt the viewport对其进行调整
        webSetting.loadWithOverviewMode = true
        webSetting.domStorageEnabled = true//启用或禁用DOM存储API
        webSetting.allowFileAccess = true
        webSetting.setSupportZoom(true)//支持缩放
        webSetting.displayZoomControls = true//显示缩放控制
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT//缓存模式
        webview.webChromeClient = object : WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title keeps the previous text.
                title?.let {
                    title_tv?.text = it
                }
            }
        }
    }

    private fun onBack(){
        // Back steps through page history first and closes the activity only when there is none.
        if(webview.canGoBack()){
            webview.goBack()
        }else{
            finish()
        }
    }

}
