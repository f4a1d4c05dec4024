/*
 * Shows a vertical list of documents fetched from the server and opens a tapped entry's url
 * through WebViewActivity. onViewCreated first binds the RecyclerView to a DocumentAdapter built
 * over itemList and sets the click handler. It then requests the documents. A successful reply
 * clears itemList, refills it and notifies the adapter, so itemList is changed in place and never
 * reassigned.
 */
package com.solvivel.app.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.solvivel.app.R
import com.solvivel.app.WebViewActivity
import com.solvivel.app.adapter.DocumentAdapter
import com.solvivel.app.entity.DocumentBean
import com.solvivel.app.net.ApiNetManager
import com.solvivel.app.net.ResponseCallBack
import com.solvivel.app.net.ResultBean

import io.reactivex.disposables.Disposable

class DocumentFragment : BaseFragment() {
    /**
     * Filled only by a successful fetch. The click handler indexes it by adapter position, so it
     * has to match what the adapter shows.
     */
    private var itemList: ArrayList<DocumentBean> = ArrayList()
    private var itemAdapter: DocumentAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.document_rv).layoutManager = layoutManager
        itemAdapter = DocumentAdapter(itemList)
        requireView().findViewById<RecyclerView>(R.id.document_rv).adapter = itemAdapter
        itemAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The tapped row's url is passed to WebViewActivity together with the fragment's
                // context.
                WebViewActivity.startActivity(context, itemList[position].url)
            }

        })

        ApiNetManager.getDocument(object : ResponseCallBack<ResultBean<Any>>() {
            override fun onSuccess(result: ResultBean<Any>?) {
                if (result != null) {
                    // Only code 0 counts as success. Any other code leaves the current list
                    // unchanged.
                    if (result.code == 0) {
                        val documentList = result.getArrayData(DocumentBean::class.java)
                        // A null or empty array is ignored, so an empty reply keeps whatever was
                        // shown before instead of clearing it.
                        if (documentList?.isNotEmpty() == true) {
                            itemList.clear()
                            itemList.addAll(documentList)
                            itemAdapter?.notifyDataSetChanged()

                        }
                    }
                }
            }

            // Failures are dropped silently, and the list stays as it was.
            override fun onFailure(errorMsg: String?) {
            }

            override fun onDisposable(d: Disposable) {

            }

        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_document
    }

}
