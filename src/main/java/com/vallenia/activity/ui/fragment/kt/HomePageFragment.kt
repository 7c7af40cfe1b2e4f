/*
 * Shows the home tab's recent files: with a login token it asks the server for converted files,
 * without one it lists files from the App download folder. loadData makes that choice and runs on
 * view creation, whenever the fragment becomes visible again and on each HomePageEvent. The
 * fragment registers with EventBus when its view is created and unregisters when the view is
 * destroyed, so events arrive only while the view exists. Further public methods check for local
 * copies, open PDFs with a password, preview an image and start CadListActivity.
 */
package com.vallenia.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.activity.ui.activity.kt.CadListActivity
import com.vallenia.activity.ui.activity.kt.PDFViewerActivity
import com.vallenia.base.BaseActivity
import com.vallenia.base.BaseFragment
import com.vallenia.bean.FileInForBean
import com.vallenia.bean.FilesListBean
import com.vallenia.event.HomePageEvent
import com.vallenia.manager.FilesImageManager
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyUtils
import com.itextpdf.text.pdf.PdfReader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：最近文档（登录后为服务器上的转换文档，未登录为本地下载目录里的文件）
 */
class HomePageFragment : BaseFragment() {

    var fileList: MutableList<FilesListBean.Data.mData> = ArrayList()
    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    var imageDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        view.findViewById<RecyclerView>(R.id.fragment_home_page_rv).layoutManager = LinearLayoutManager(activity)
        loadData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadData()
        }
    }

    fun loadData() {
        if (mApp.token.isNotEmpty()) {
            showDialog()
            getList()
        } else {
            init()
        }
    }

    //最近的转换文档，按时间倒序
    fun getList() {
        // Requests page "1" with "10" items ordered by createtime desc; results go to
        // HomePageFragmentGetListClosure2 with this fragment.
        ApiManage.getApi()
            .getFileList("", "1", "10", "createtime", "desc", "", -1, mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(HomePageFragmentGetListClosure)
            .doOnNext(HomePageFragmentGetListClosure2(this))
            .subscribe()
    }

    //本地最近文件，按修改时间倒序
    fun init() {
        val list: MutableList<FileInForBean> = ArrayList()
        // Only top-level files whose name contains a dot are listed; a missing folder gives null
        // and an empty list.
        File(App.APP_DOWN_PATH).listFiles()?.filter { it.isFile && it.name.contains(".") }?.forEach {
            val bean = FileInForBean()
            bean.name = it.name
            bean.path = it.path
            // time is kept in seconds: a lastModified of 5,432 ms becomes 5.
            bean.time = it.lastModified() / 1000
            bean.size = it.length()
            list.add(bean)
        }
        list.sortWith(HomePageFragmentSortClosure())
        // mAdapter, typed for server rows, is cleared because local mode installs a different
        // adapter.
        mAdapter = null
        // The empty-state layout shows exactly when no local file qualifies.
        view!!.findViewById<RelativeLayout>(R.id.fragment_home_page_nofile_layout).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        view!!.findViewById<RecyclerView>(R.id.fragment_home_page_rv).adapter =
            HomePageFragmentInitClosure(this, R.layout.item_files_list1, list)
    }

    //文件删除等操作后刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun homePageEvent(event: HomePageEvent) {
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    fun checkFileExists(filename: String): Boolean {
        // For image types the file may be in the App download folder or in
        // MyUtils.getSaveImagePath(); both sides are uppercased so the type match ignores case,
        // and filename is appended directly to each folder string.
        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(filename).toUpperCase())) {
            return File(App.APP_DOWN_PATH + filename).exists() || File(MyUtils.getSaveImagePath() + filename).exists()
        }
        return File(App.APP_DOWN_PATH + filename).exists()
    }

    fun gotoCad(path: String) {
        // Passes the path unchanged in the "path" extra.
        val intent = Intent(activity, CadListActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    @Throws(IOException::class)
    fun InsertImageDOM(path: String, pwd: String) {
        // Only whether the constructor succeeds with the UTF-8 password bytes or throws
        // IOException matters.
        PdfReader(path, pwd.toByteArray(Charsets.UTF_8))
    }

    //加密的PDF：输入密码后打开
    fun showPwdDialog(item: FilesListBean.Data.mData?) {
        // A null item or file name returns without a dialog.
        var name = item?.new_file_name ?: return
        // Local copies may carry id and createtime before the extension: "report.pdf" with id 7
        // and createtime 123 gives "report_7_123.pdf" when getFileType returns "pdf"; that name is
        // used only if such a file exists.
        val localName = name.substring(0, name.lastIndexOf(".")) + "_" + item.id + "_" + item.createtime + "." + MyUtils.getFileType(name)
        if (File(App.APP_DOWN_PATH + localName).exists()) {
            name = localName
        }
        // The password entered in showPdfPwdDialog is passed with the same path to
        // PDFViewerActivity.
        val path = App.APP_DOWN_PATH + name
        (activity as BaseActivity<*>).showPdfPwdDialog(path) { pwd ->
            startActivity(Intent(activity, PDFViewerActivity::class.java).putExtra("path", path).putExtra("password", pwd))
        }
    }

    fun showImageDialog(path: String?) {
        // The dialog is built once and reused; both side views dismiss it, and the image loads
        // with R.drawable.weizhi as placeholder.
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(activity).create()
        }
        imageDialog?.show()
        val window = imageDialog!!.window!!
        window.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.findViewById<View>(R.id.view_left).setOnClickListener { imageDialog?.dismiss() }
        window.findViewById<View>(R.id.view_right).setOnClickListener { imageDialog?.dismiss() }
        ImageLoadUtils.loadImage(path, window.findViewById(R.id.dialog_big_image_image), R.drawable.weizhi)
    }
}
