/*
 * Opens the clicked file in PDFEditActivity with an empty password, the adapter's title and the
 * activity's type.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.view.View

import com.google.gson.Gson
import com.vallenia.bean.FileInForBean

// 点击文件：进入编辑
class OtherFileActivityOnCreateConvertClosure4x2(
    private val adapter: OtherFileActivityOnCreateClosure4,
    private val item: FileInForBean?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(adapter.activity, PDFEditActivity::class.java)
        intent.putExtra("data", Gson().toJson(item))
        intent.putExtra("password", "")
        // The title is read from the shared reference at click time, not when the row was bound.
        intent.putExtra("title", adapter.title.get()?.toString())
        intent.putExtra("type", adapter.activity.type)
        intent.putExtra("path", item?.path)
        adapter.activity.startActivity(intent)
    }
}
