/*
 * Handles the result of a files-list request on the fragment. It closes the loading dialog, then
 * branches on the bean's code and contents to fill the list, show an empty or login state, or
 * report an error. All state lives on the FilesFragment passed in: fileList, page, isLoadMore,
 * file_type, isSeek, mAdapter, moshi and the sort fields. This code reads and writes that state
 * directly, so the fragment must set isLoadMore and page before the request runs. Views are found
 * through requireView, which throws when the fragment has no view, so accept must only run while
 * that view exists.
 */
package com.vallenia.activity.ui.fragment.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.vallenia.R
import com.vallenia.bean.FilesListBean
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils

import io.reactivex.functions.Consumer

class FilesListConsumer(private val filesFragment: FilesFragment) : Consumer<FilesListBean> {
    /**
     * Public read-only access to the fragment this consumer updates.
     */
    val fragment: FilesFragment get() = filesFragment

    /**
     * Several outcomes share one recovery shape: a null bean, a code-1 bean with no data object,
     * and any code other than 1 or 401. On a load-more past page 1, the page counter steps back by
     * one. Otherwise, when a type filter is set, the adapter is emptied. Only the toast differs
     * between these outcomes.
     */
    override fun accept(filesListBean: FilesListBean?) {

        // Dismissed first so the dialog closes on every path, including null and error responses.
        filesFragment.dismissDialog()
        if (filesListBean != null) {
            when {
                filesListBean.code === 1 -> if (filesListBean.data != null) {
                    // Only a non-null, non-empty inner list reaches this branch; an empty list
                    // falls to the else below, the same as a missing one.
                    if (filesListBean.data!!.data != null && filesListBean.data!!.data!!.size > 0) {
                        // The views switch from the empty layout to the list layout only when the
                        // empty layout is visible, so a repeated success leaves them as they are.
                        if (filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility == View.VISIBLE) {
                            filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility =
                                View.GONE
                            filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility =
                                View.VISIBLE
                        }
                        // A load-more appends to the existing list, so 20 held items plus a
                        // 20-item page gives 40. A fresh load replaces the list with the
                        // response's own list object, so a refresh with 20 items gives 20, and
                        // later appends go into that same object.
                        if (filesFragment.isLoadMore) {
                            filesFragment.fileList.addAll(filesListBean.data!!.data!!)
                        } else {
                            filesFragment.fileList = filesListBean.data!!.data!!
                        }
                        MyLogUtils.testLog("fileList:" + filesFragment.fileList.size)
                        // moshi picks the row layout and adapter class: 1 gives item_files_list1
                        // with FilesFragmentGetListClosure2x1, and any other value gives
                        // item_files_list2 with FilesListAdapter. An existing adapter is reused
                        // whatever its class, so the mode only takes effect while mAdapter is
                        // null.
                        if (filesFragment.moshi == 1) {
                            if (filesFragment.mAdapter == null) {
                                filesFragment.mAdapter =
                                        FilesFragmentGetListClosure2x1(this, R.layout.item_files_list1, filesFragment.fileList)
                                filesFragment.requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter =
                                    filesFragment.mAdapter
                            } else {
                                // The existing adapter is pointed at the current fileList, which
                                // after a fresh load is a different list object from the one it
                                // held.
                                if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.setNewData(filesFragment.fileList)
                                if (filesFragment.mAdapter!=null)  filesFragment.mAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            if (filesFragment.mAdapter == null) {
                                filesFragment.mAdapter = FilesListAdapter(
                                        filesFragment,
                                        R.layout.item_files_list2,
                                        filesFragment.fileList
                                )
                                filesFragment.requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter =
                                    filesFragment.mAdapter
                            } else {
                                if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.setNewData(filesFragment.fileList)
                                if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.notifyDataSetChanged()
                            }
                        }
                    } else {
                        // Empty page on a load-more past page 1: the page counter moves back by
                        // one (for example, 3 to 2) and a no-more-data toast is shown. Page 1 is
                        // never decremented here.
                        if (filesFragment.isLoadMore && filesFragment.page > 1) {
                            filesFragment.page--
                            MyToastUtils.showToast("没有更多数据!")
                        } else {
                            // A fresh load that comes back empty: with a type filter, the adapter
                            // is emptied and the list layout stays. Without a filter, the no-file
                            // layout replaces the list.
                            if (filesFragment.file_type.length > 0) {
                                if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.setNewData(ArrayList())
                                if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.notifyDataSetChanged()
                                MyToastUtils.showToast("暂无相关文档!")
                            } else {
                                filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility =
                                    View.VISIBLE
                                filesFragment.requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility =
                                    View.VISIBLE
                                filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility =
                                    View.GONE
                                // isSeek picks which hint text is shown and is reset to false, so
                                // its hint applies to this one empty result only.
                                if (filesFragment.isSeek) {
                                    filesFragment.isSeek = false
                                    filesFragment.requireView().findViewById<TextView>(R.id.fragment_files_hint_text).text =
                                        "暂无相关文档"
                                } else {
                                    filesFragment.requireView().findViewById<TextView>(R.id.fragment_files_hint_text).text =
                                        filesFragment.resources.getString(R.string.files_nofile_hint)
                                }
                                // Hides the login text that the 401 branch makes visible.
                                filesFragment.requireView().findViewById<TextView>(R.id.fragment_files_login).visibility =
                                    View.GONE
                            }
                        }
                    }
                } else {
                    // Code 1 with no data object: same rollback or clearing as an empty page, but
                    // the toast shows on every path.
                    if (filesFragment.isLoadMore && filesFragment.page > 1) {
                        filesFragment.page--
                    } else {
                        if (filesFragment.file_type.length > 0) {
                            if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.setNewData(ArrayList())
                            if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.notifyDataSetChanged()
                        }
                    }
                    MyToastUtils.showToast("没有数据了!")
                }
                // A 401 resets the query to defaults: page 1, no keyword, isread -1, status label
                // reset, no sort, not loading more. It then swaps in the empty layout with a login
                // hint and asks mainActivity, when set, to show its login dialog.
                filesListBean.code === 401 ->  {
                    filesFragment.page = 1
                    filesFragment.keyWord = ""
                    filesFragment.isread = -1
                    filesFragment.requireView().findViewById<CheckBox>(R.id.fragment_files_status).text = "全部"
                    filesFragment.orderby = ""
                    filesFragment.orderway = ""
                    filesFragment.isLoadMore = false
                    filesFragment.requireView().findViewById<TextView>(R.id.fragment_files_login).visibility =
                        View.VISIBLE
                    // The empty layout is switched in only when it is GONE; the login text and
                    // hint are set either way.
                    if (filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility === View.GONE) {
                        filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility =
                            View.VISIBLE
                        filesFragment.requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility =
                            View.VISIBLE
                        filesFragment.requireView().findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility =
                            View.GONE
                    }
                    filesFragment.requireView().findViewById<TextView>(R.id.fragment_files_hint_text).text =
                        "请登录后查看转换文档列表"
                    if (filesFragment.mainActivity != null) filesFragment.mainActivity!!.showloginDialog()
                }
                else -> if (filesFragment.isLoadMore && filesFragment.page > 1) {
                    filesFragment.page--
                    MyToastUtils.showToast(filesListBean.msg)
                } else {
                    if (filesFragment.file_type.length > 0) {
                        if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.setNewData(ArrayList())
                        if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.notifyDataSetChanged()
                        MyToastUtils.showToast(filesListBean.msg)
                    } else {
                        MyToastUtils.showToast(filesListBean.msg)
                    }
                }
            }
        } else {
            // Null bean: same rollback or clearing as an empty page, followed by a fixed toast.
            if (filesFragment.isLoadMore && filesFragment.page > 1) {
                filesFragment.page--
            } else {
                if (filesFragment.file_type.length > 0) {
                    if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.setNewData(ArrayList())
                    if (filesFragment.mAdapter!=null) filesFragment.mAdapter!!.notifyDataSetChanged()
                }
            }
            MyToastUtils.showToast("服务异常!")
        }
    }
}
