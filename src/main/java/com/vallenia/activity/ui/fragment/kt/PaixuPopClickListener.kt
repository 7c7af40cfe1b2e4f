/*
 * Applies a sort choice from the sort popup. It flips the clicked entry's direction, relabels it,
 * stores orderby and orderway on the fragment, refreshes and closes the popup, then reloads from
 * page 1. Each entry's dec holds the last direction sent, so repeated clicks alternate.
 */
package com.vallenia.activity.ui.fragment.kt

import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.bean.FilesPaiXuBean

/**
 *@ClassName: PaixuPopClickListener
 *@Description: 排序列表点击事件
 */
class PaixuPopClickListener(
    private val adapter: FilesPaixuAdapter,
    private val item: FilesPaiXuBean?,
    private val viewHolder: BaseViewHolder?
) : View.OnClickListener {


    override fun onClick(view: View?) {

        // An empty dec or any value other than "desc" gives "desc", and "desc" gives "asc". For
        // example, clicks on an entry starting at "" send desc, then asc, then desc. The new label
        // depends on whether the name contains the time or size keyword, otherwise the name one.
        if (item?.dec=="") {//默认状态向上
            adapter.filesFragment.orderway="desc"
            if (item?.name!!.contains("时间")){
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按时间(升序)"
            }else if (item?.name!!.contains("大小")){
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按大小(升序)"
            }else{
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按名称(升序)"
            }
        }else if (item?.dec=="desc"){//向上状态点击切换到向下
            adapter.filesFragment.orderway="asc"
            if (item?.name!!.contains("时间")){
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按时间(降序)"
            }else if (item?.name!!.contains("大小")){
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按大小(降序)"
            }else{
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按名称(降序)"
            }
        }else {//向下状态点击切换到向上
            adapter.filesFragment.orderway="desc"
            if (item?.name!!.contains("时间")){
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按时间(升序)"
            }else if (item?.name!!.contains("大小")){
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按大小(升序)"
            }else{
                adapter.newPaiXuList[viewHolder!!.layoutPosition].name="按名称(升序)"
            }
        }
        // paixuCodeList is indexed by row position like newPaiXuList, and dec is saved only after
        // orderway is final.
        adapter.filesFragment.orderby = adapter.filesFragment.paixuCodeList[viewHolder!!.layoutPosition]
        adapter.newPaiXuList[viewHolder!!.layoutPosition].dec = adapter.filesFragment.orderway
        adapter.notifyDataSetChanged()
        if (adapter.filesFragment.paixugPop!=null) adapter.filesFragment.paixugPop!!.dismiss()

        // A new sort always restarts as a fresh load from the first page.
        adapter.filesFragment.page=1
        adapter.filesFragment.isLoadMore=false
        adapter.filesFragment.showDialog()
        adapter.filesFragment.getList()

    }
}
