package com.solvivel.app.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solvivel.app.R
import com.solvivel.app.entity.DocumentBean

/**
 * Binds item_document rows to DocumentBean titles. An empty or null title clears the text view,
 * so a recycled row shows no earlier title.
 */
class DocumentAdapter(data: MutableList<DocumentBean>?) : BaseQuickAdapter<DocumentBean, BaseViewHolder>(R.layout.item_document, data) {
    override fun convert(holder: BaseViewHolder, item: DocumentBean) {
        if(!TextUtils.isEmpty(item.title)){
            holder.setText(R.id.doucment,item.title)
        }else{
            holder.setText(R.id.doucment,"")
        }
    }
}
