package com.solvivel.app.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solvivel.app.R
import com.solvivel.app.WebViewActivity
import com.solvivel.app.base.ImageLoader
import com.solvivel.app.entity.IndexBean
import com.solvivel.app.net.ApiNetManager
import com.solvivel.app.net.ResponseCallBack
import com.solvivel.app.net.ResultBean

import io.reactivex.disposables.Disposable

/**
 * Fetches one index item and shows its image and, when present, its title. The title starts hidden
 * and only becomes visible once a successful reply carries non-empty title text. The reply is kept
 * in indexBean, which toUrl reads when the title or the image is tapped. A tap before the reply
 * arrives opens nothing. The request's Disposable is added to the fragment's disposables.
 */
class IndexFragment : BaseFragment() {
    /**
     * Stays null until a successful reply. toUrl treats null the same as an empty url.
     */
    private var indexBean: IndexBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title).visibility = View.GONE
        ApiNetManager.getIndex(object : ResponseCallBack<ResultBean<Any>>() {
            override fun onSuccess(result: ResultBean<Any>?) {
                // A null result or a non-zero code is ignored, which leaves the title hidden and
                // the image unset.
                if (result != null && result.code == 0) {
                    indexBean = result.getData(IndexBean::class.java)
                    if (indexBean != null) {
                        ImageLoader.instance
                            .loadImage(
                                activity,
                                indexBean?.img,
                                requireView().findViewById(R.id.adIv)
                            )
                        // An empty title keeps the view GONE, as it was set at the start of
                        // onViewCreated.
                        if (!TextUtils.isEmpty(indexBean?.title)) {
                            requireView().findViewById<TextView>(R.id.title).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.title).text =
                                indexBean?.title
                        }
                    }
                }
            }

            // On failure, indexBean stays null, so later taps do nothing.
            override fun onFailure(errorMsg: String?) {

            }

            override fun onDisposable(d: Disposable) {
                disposables.add(d)
            }

        })
        requireView().findViewById<TextView>(R.id.title).setOnClickListener {
            toUrl()
        }
        requireView().findViewById<ImageView>(R.id.adIv).setOnClickListener {
            toUrl()
        }
    }

    /**
     * Returns true when there is no url to open and false after launching one. Both click
     * listeners ignore this value.
     */
    private fun toUrl(): Boolean {


        if (TextUtils.isEmpty(indexBean?.url)) {
            return true
        }
        indexBean?.let {
            // A target of 2 opens the url in WebViewActivity. Any other value, for example 0 or 1,
            // hands the url to the system with ACTION_VIEW.
            if (it.target == 2) {

                WebViewActivity.startActivity(context, indexBean?.url)
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(indexBean?.url)
                    )
                )
            }
        }

        return false

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_index
    }

}
