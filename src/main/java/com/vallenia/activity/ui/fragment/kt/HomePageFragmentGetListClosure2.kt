/*
 * Handles the home-page file-list result. It closes the loading dialog, then acts on the bean's
 * code. Code 1 with a non-empty list shows the RecyclerView and loads the files, creating the
 * adapter on the first result and replacing its data after that. An empty list or a 401 shows the
 * no-file layout instead. Null data, other codes and a null bean show a toast.
 */
package com.vallenia.activity.ui.fragment.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import com.vallenia.R
import com.vallenia.bean.FilesListBean
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import io.reactivex.functions.Consumer

internal class HomePageFragmentGetListClosure2 constructor(private val fragment: HomePageFragment) : Consumer<FilesListBean> {
    override fun accept(bean: FilesListBean?) {
        // Runs first, so the dialog closes on every outcome, including a null bean and error
        // codes.
        fragment.dismissDialog()
        if (bean != null) {
            if (bean.code == 1) {
                if (bean.data != null) {
                    if (bean.data.data != null && bean.data.data.size > 0) {
                        // Coming back from an earlier empty state: hide the placeholder and show
                        // the list.
                        if (fragment.view!!.findViewById<RelativeLayout>(R.id.fragment_home_page_nofile_layout).visibility==View.VISIBLE){
                            fragment.view!!.findViewById<RelativeLayout>(R.id.fragment_home_page_nofile_layout).visibility=View.GONE
                            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_home_page_rv).visibility=View.VISIBLE
                        }

                        // A separate check makes the list visible even when the placeholder was
                        // already hidden.
                        if (fragment.view!!.findViewById<RecyclerView>(R.id.fragment_home_page_rv).visibility==View.GONE){
                            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_home_page_rv).visibility=View.VISIBLE
                        }

                        fragment.fileList=bean.data.data
                        fragment.fileList=bean.data.data
                        MyLogUtils.testLog("fileList:"+fragment.fileList.size)

                        // The adapter is built once and kept on the fragment. Later results reuse
                        // it, so the RecyclerView keeps the same adapter.
                        if (fragment.mAdapter == null) {
                            fragment.mAdapter = HomePageFragmentGetListClosure2x1(fragment,R.layout.item_home_files_list1, fragment.fileList)
                            fragment.view!!.findViewById<RecyclerView>(R.id.fragment_home_page_rv).adapter = fragment.mAdapter
                        } else {
                            MyLogUtils.testLog("mAdapter!=null"+fragment.fileList.size)
                            fragment.mAdapter?.setNewData(fragment.fileList)
                            fragment.mAdapter?.notifyDataSetChanged()
                        }

                    }else{
                        // Code 1 with a null or empty list shows the placeholder. The list view's
                        // visibility is left as it was.
                        fragment.view!!.findViewById<RelativeLayout>(R.id.fragment_home_page_nofile_layout).visibility=View.VISIBLE
                    }
                } else {
                    MyToastUtils.showToast("没有数据了!")
                }

            } else if (bean.code == 401) {
                // A 401, including one produced by the error mapper, shows the placeholder and no
                // toast.
                fragment.view!!.findViewById<RelativeLayout>(R.id.fragment_home_page_nofile_layout).visibility=View.VISIBLE
            } else {
                // Any other code shows the server's own message.
                MyToastUtils.showToast(bean.msg)
            }
        } else {
            MyToastUtils.showToast("服务异常!")
        }
    }
}
