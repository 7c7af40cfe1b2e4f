/*
 * Shows a list of files passed in through the intent as JSON, lets the user check some or all of
 * them, and deletes the checked ones on the server. onCreate decodes the "data" extra into the
 * shared list, then picks a vertical list or a three-column grid based on the "type" extra. It
 * also wires up the select-all, share and delete buttons. The delete button gathers ids from
 * checked items, showHintDialog asks for confirmation, and delete sends the request. The checked
 * state lives on the list items themselves, so the row listeners, the select-all toggle and the
 * delete loop all work on the same objects.
 */
package com.vallenia.activity.ui.activity.kt

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.BaseSocketBean
import com.vallenia.bean.FilesListBean
import com.vallenia.event.HomePageEvent
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.MyRecyclerViewDivider
import com.vallenia.widget.RecycleGridDivider
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

class FilesOperateActivity : BaseActivity<BasePresent>() {
    var gridLayoutManager: GridLayoutManager? = null
    var linearLayoutManager: LinearLayoutManager? = null

    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null

    /**
     * A value of 1 selects the single-column layout with item_files_list1, and any other value
     * selects the grid. onCreate overwrites it from the intent extra, which falls back to 0 (grid)
     * when the extra is missing.
     */
    var type = 1

    /**
     * mAdapter shows these same instances, and taps change their isIscheck flag, so the delete and
     * select-all loops see exactly what the user checked.
     */
    var list: MutableList<FilesListBean.Data.mData> = mutableListOf()

    /**
     * Created on first use and reused for every later delete confirmation.
     */
    var hintDialog: AlertDialog? = null

    override fun createPresenter(): BasePresent? = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_files_operate)

        // Sets a placeholder view to the status bar height so the content below starts under the
        // bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)

        type = intent.getIntExtra("type", 0)
        // Gson decodes the "data" extra using the Type supplied by this helper, and the result is
        // cast to the item list.
        val turnsType = FilesOperateActivityOnCreateTurnsTypeClosure().type
        list = Gson().fromJson<Any>(intent.getStringExtra("data"), turnsType) as MutableList<FilesListBean.Data.mData>

        findViewById<TextView>(R.id.activity_files_operate_back).setOnClickListener {
            finish()
        }

        if (type == 1) {
            linearLayoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).layoutManager = linearLayoutManager
           // In list mode, rows are separated by a 1dp divider in the theme_bg colour.
           findViewById<RecyclerView>(R.id.activity_files_operate_rv)?.addItemDecoration(MyRecyclerViewDivider(this,
                    LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(1f), ContextCompat.getColor(applicationContext!!, R.color.theme_bg)))

            mAdapter = FilesOperateActivityOnCreateClosure2(this, R.layout.item_files_list1, list)

            findViewById<RecyclerView>(R.id.activity_files_operate_rv).adapter = mAdapter
        } else {
            // In grid mode there are three columns with 7dp gaps, plus 14dp horizontal and 10dp
            // vertical padding around the grid.
            gridLayoutManager = GridLayoutManager(this, 3)
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).layoutManager = gridLayoutManager
            findViewById<RecyclerView>(R.id.activity_files_operate_rv)?.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(7f)))
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).setPadding(ConvertUtils.dp2px(14f),ConvertUtils.dp2px(10f),ConvertUtils.dp2px(14f),ConvertUtils.dp2px(10f))
            mAdapter = FilesOperateActivityOnCreateClosure3(this, R.layout.item_files_list2, list)
            findViewById<RecyclerView>(R.id.activity_files_operate_rv).adapter = mAdapter

        }

        findViewById<TextView>(R.id.activity_files_operate_fenxiang).setOnClickListener(FilesOperateActivityOnCreateClosure4)

        // Only items that are checked and have a non-null remark are collected. The remark is the
        // file name later used to remove the downloaded copy. For example, checked ids 5 and 9
        // give "5,9," and two names. An empty string means nothing qualified, so only a toast is
        // shown.
        findViewById<TextView>(R.id.activity_files_operate_delete).setOnClickListener {
            val sb = StringBuffer()
            val namelist:MutableList<String> = mutableListOf()
            for (v in list) {
                if (v.isIscheck && v.remark != null) {
                    sb.append(v.id)
                    sb.append(",")
                    namelist.add(v.remark)
                }
            }
            val str = sb.toString()

            if (str.isEmpty()) {
                MyToastUtils.showToast("请先选择要删除的文件!")
            } else {
                showHintDialog(sb.toString(),namelist)
            }
        }
        findViewById<TextView>(R.id.activity_files_operate_check).setOnClickListener {
            // The button's own label serves as the toggle state. Each click flips the label and
            // every item's flag together, then setNewData rebinds the same list so all checkboxes
            // redraw.
            if (findViewById<TextView>(R.id.activity_files_operate_check).text == "全选") {
                findViewById<TextView>(R.id.activity_files_operate_check).setText("取消全选")
                for (v in list) {
                    v.isIscheck = true
                }
                mAdapter?.setNewData(list)
            } else {
                findViewById<TextView>(R.id.activity_files_operate_check).setText("全选")
                for (v in list) {
                    v.isIscheck = false
                }
                mAdapter?.setNewData(list)
            }
        }

    }

    /**
     * On every call, the custom layout is set into the window again and new listeners are attached
     * that capture the current str and namelist, so a reused dialog acts on the latest selection.
     */
    fun showHintDialog(str: String,namelist:List<String>) {
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        val window = hintDialog?.window
        window!!.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these two flags lets the dialog window take focus and interact with the input
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val content = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)
        val ok = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)
        val cancel = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)
        val hintCheck = window.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)
        content.setText(Html.fromHtml("确认删除选中文件？<br />文件删除后不可恢复"))
        cancel.setOnClickListener { hintDialog?.dismiss() }
        // showDialog runs before the request and is closed by dismissDialog in delete's callback.
        // The checkbox decides whether local copies are removed as well.
        ok.setOnClickListener {
            showDialog()
            // drop the trailing separator from the id list
            delete(str.substring(0,str.length-1),hintCheck.isChecked,namelist)
            hintDialog?.dismiss()
        }
    }

    /**
     * str is the comma-separated id list, del controls whether local files named in namelist under
     * App.APP_DOWN_PATH are also removed. The request runs on the io scheduler and its result is
     * handled on the main thread.
     */
    fun delete(str: String, del: Boolean, namelist: List<String>) {
        val errorBean = BaseSocketBean()
        ApiManage.getApi().delFile(str).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { errorBean }.doOnNext {bean->
                    dismissDialog()
                    // The identity comparison with errorBean separates a real server response from
                    // the substituted failure value.
                    if (bean != null && bean !== errorBean) {
                        if(del){
                            for ( s in namelist) {
                                // The path is the download directory string with the name appended
                                // directly, and files that do not exist are skipped.
                                val file = File(App.APP_DOWN_PATH + s)
                                if(file.exists()){
                                    file.delete()
                                }
                            }
                        }
                        // After a successful delete, listeners of HomePageEvent are notified and
                        // this screen closes.
                        EventBus.getDefault().post(HomePageEvent())
                        MyToastUtils.showToast("删除成功!")
                        finish()
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }.doOnError{
             dismissDialog()
            MyToastUtils.showToast("服务异常!")
        }.subscribe()
    }
}
