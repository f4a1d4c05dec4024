/*
 * Lets the user pick one of four search categories from a spinner and type keywords, then opens
 * the matching site search page in WebViewActivity. The spinner's entries come from typeArray, so
 * the selected position chooses the URL path in the click handler.
 */
package com.solvivel.app.fragment

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner

import com.solvivel.app.R
import com.solvivel.app.WebViewActivity

/**
 * 搜索
 *
 */
class SearchFragment : BaseFragment() {
    /**
     * The index of each label must match the when branches below: positions 0 to 2 go to
     * experience, document and code search, and any other position goes to answers.
     */
    private val typeArray = arrayOf("经验", "文档", "代码库", "问答区")
    override fun getLayoutResId(): Int {
        return R.layout.fragment_search
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val typeAdapter = ArrayAdapter(requireContext(), R.layout.search_spinner_item, typeArray)
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.findViewById<AppCompatSpinner>(R.id.type_spinner).adapter = typeAdapter
        view.findViewById<TextView>(R.id.search_iv).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Empty input shows a toast and opens nothing; whitespace-only text is not empty
                // and is searched as is.
                if (TextUtils.isEmpty(view.findViewById<EditText>(R.id.search_edit).text.toString())){
                    Toast.makeText(requireContext(), "请输入要搜索的内容", Toast.LENGTH_SHORT).show()
                    return
                }
                when(view.findViewById<AppCompatSpinner>(R.id.type_spinner).selectedItemPosition){
                    0 -> {
                        // Uri.encode percent-escapes the keywords, so "a b&c" becomes "a%20b%26c"
                        // and cannot break the query string.
                        val url = "https://www.app-portal.example/search/experience?keywords=${Uri.encode(view.findViewById<EditText>(R.id.search_edit).text.toString())}"
                        WebViewActivity.startActivity(requireContext(), url)
                    }
                    1 -> {
                        val url = "https://www.app-portal.example/search/document?keywords=${Uri.encode(view.findViewById<EditText>(R.id.search_edit).text.toString())}"
                        WebViewActivity.startActivity(requireContext(), url)
                    }
                    2 ->{
                        val url = "https://www.app-portal.example/search/code?keywords=${Uri.encode(view.findViewById<EditText>(R.id.search_edit).text.toString())}"
                        WebViewActivity.startActivity(requireContext(), url)
                    }
                    else ->{
                        val url = "https://www.app-portal.example/search/answer?keywords=${Uri.encode(view.findViewById<EditText>(R.id.search_edit).text.toString())}"
                        WebViewActivity.startActivity(requireContext(), url)
                    }
                }
            }
        })
    }
}
