/*
 * Shows the signed-in user's server-side document list, one page at a time, with search, type,
 * sort and read-status filters, pull-to-refresh and load-more, plus dialogs to rename, delete,
 * open password-protected PDFs and preview images. The query state in the fields (page, size,
 * keyWord, orderby, orderway, file_type, isread) is read by getList on each request, and every
 * entry point (search, refresh, load-more, resume, becoming visible, a FilesEvent, a completed
 * delete) first adjusts that state and then calls getList. onViewCreated must run first: it
 * registers with EventBus, builds the three popups and wires all listeners, and onDestroyView
 * undoes the registration. The token from mApp gates every load, and a logged-out user sees a
 * login prompt instead of the list. Requests subscribe on the io scheduler and deliver on the main
 * thread, so all view and list updates happen on the UI thread.
 */
package com.vallenia.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.activity.ui.activity.MainActivity
import com.vallenia.activity.ui.activity.kt.CadListActivity
import com.vallenia.activity.ui.activity.kt.FilesOperateActivity
import com.vallenia.activity.ui.activity.kt.PDFViewerActivity
import com.vallenia.base.BaseFragment
import com.vallenia.bean.BaseSocketBean
import com.vallenia.bean.DownFileInForBean
import com.vallenia.bean.FileInForBean
import com.vallenia.bean.FilesListBean
import com.vallenia.bean.FilesPaiXuBean
import com.vallenia.event.FilesEvent
import com.vallenia.manager.FilesImageManager
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.MyPopupWindow
import com.vallenia.widget.MyRecyclerViewDivider
import com.vallenia.widget.RecycleGridDivider
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description: 文档列表
 */

class FilesFragment : BaseFragment() {

    /**
     * Built by creatViewImage from the bitmap field and shown on the eye icon of the password
     * dialog; the dialog's dismiss listener recycles the bitmap and clears this drawable's
     * callback.
     */
    var bitmapDrawable: BitmapDrawable? = null
    var bitmap: Bitmap? = null
    /**
     * false means the password field is masked, so the first tap on the eye switches to plain text
     * with the open-eye image and then flips this to true.
     */
    var isSelectEye = false//是否查看密码
    /**
     * Set just before FilesOperateActivity is started; onResume clears it and reloads page 1, so
     * the reload happens once per return from that screen.
     */
    var isShuaxin: Boolean = false
    var delDialog: AlertDialog? = null
    var mainActivity: MainActivity? = null
    var mHasShowDownloadActive: Boolean = false
    /**
     * Sent as the "type" extra to FilesOperateActivity; it starts at 1 and this class never
     * reassigns it.
     */
    var moshi: Int = 1
    /**
     * Swapped onto the type button's right side: the up arrow while leixingPop is showing, and the
     * down arrow again from the popup's dismiss listener.
     */
    var drawableRightSelectdown: Drawable? = null
    var drawableRightSelectup: Drawable? = null
    var isAdShow: Boolean = false
    var dlg: AlertDialog? = null
    var shareDialog: AlertDialog? = null
    /**
     * Both are assigned in onViewCreated, and reading either one earlier throws
     * UninitializedPropertyAccessException. Only itemDecoration1 is added to the list here.
     */
    lateinit var itemDecoration1: RecyclerView.ItemDecoration
    lateinit var itemDecoration2: RecyclerView.ItemDecoration
    /**
     * Popup labels, kept index-aligned with the code lists below: paixuList with paixuCodeList (3
     * entries each), typeList with typeCodeList (9 each), statusList with statusCodeList (3 each).
     * A new option needs both a label and a code at the same index.
     */
    var paixuList: MutableList<String> = mutableListOf("按时间排序", "按大小排序", "按名称排序")
    var typeList: MutableList<String> = mutableListOf("所有文档", "仅PDF", "仅Word", "仅PPT", "仅Excel", "仅TXT", "仅CAD","仅图片","仅电子书")
    var statusList: MutableList<String> = mutableListOf("全部", "已读", "未读")
    var paixuCodeList: MutableList<String> = mutableListOf("createtime", "new_file_size", "new_file_name")
    var typeCodeList: MutableList<String> = mutableListOf("", "pdf", "word", "ppt", "excel", "txt", "cad","image","eb")
    /**
     * The first entry, -1, is also isread's default and the value onHiddenChanged resets to, which
     * matches the first status label shown in the status CheckBox.
     */
    var statusCodeList: MutableList<Int> = mutableListOf(-1, 1, 0)
    /**
     * Nullable, and every call in this class goes through ?., so list refreshes are skipped while
     * it is null.
     */
    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    /**
     * Built once by the init*Pop methods in onViewCreated; the click listeners use ?. so a missing
     * popup only makes the click do nothing.
     */
    internal var paixugPop: MyPopupWindow? = null
    internal var leixingPop: MyPopupWindow? = null
    internal var statusPop: MyPopupWindow? = null

    /**
     * keyWord holds the search text, sent to the server verbatim.
     */
    var keyWord: String = ""
    /**
     * 1-based page index sent to getFileList. onLoadMore increments it before the request, and the
     * getList error path decrements it again.
     */
    var page: Int = 1
    /**
     * Page size sent with every request; with 10, page 3 asks for items 21 to 30 in the server's
     * ordering.
     */
    var size: Int = 10
    var orderby: String = ""
    var orderway: String = ""
    var file_type: String = ""
    /**
     * fileList is the in-memory list that readFile, reName, showReNameDialog index by position; it
     * is also serialized to JSON for FilesOperateActivity, so its element type must stay
     * Gson-serializable.
     */
    var fileInForList: MutableList<FileInForBean> = ArrayList()
    var fileList: MutableList<FilesListBean.Data.mData> = ArrayList()
    var fileList1: MutableList<FilesListBean.Data.mData> = mutableListOf()
    /**
     * Set to true by both search paths before the request.
     */
    var isSeek: Boolean = false
    var isread = -1
    /**
     * true only for a pull-up load; the getList error consumer uses it together with page > 1 to
     * undo the increment from onLoadMore.
     */
    var isLoadMore: Boolean = false

    var startTime1 = 0L
    /**
     * Created on first use and reused for every later rename.
     */
    var reNameDialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host activity is not MainActivity; mainActivity is used
        // later for the status bar height and the login dialog.
        mainActivity = activity as MainActivity
        val layoutParams = getView()!!.findViewById<View>(R.id.layout_status_height).layoutParams
        // Sizes the spacer view to the status bar height.
        layoutParams.height = MyUtils.getStatusBarHeight(mainActivity)
        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so the two must stay balanced as the view is recreated.
        EventBus.getDefault().register(this)
        val map = HashMap<String, String>()
        map.put("page", "文件库")
        // Reports an analytics event with the page name; onHiddenChanged sends the same event each
        // time the fragment is shown.
        MobclickAgent.onEvent(activity, "page_files", map)

        drawableRightSelectdown = ContextCompat.getDrawable(activity!!, R.drawable.arrows_down_hei)
        drawableRightSelectup = ContextCompat.getDrawable(activity!!, R.drawable.arrows_up_hei)

        //搜索按钮监听
        getView()!!.findViewById<ImageView>(R.id.fragment_files_seek)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // An empty token means no user is logged in, so nothing is searched. The !!
                    // throws NullPointerException if mApp or its token is null.
                    if (mApp?.getToken()!!.length == 0) {//没登录的话 不处理
                        return
                    }
                    // Starting again at page 1 makes the search fetch the first page of results
                    // for the new keyword.
                    page = 1
                    isSeek = true
                    keyWord =
                        getView()!!.findViewById<EditText>(R.id.fragment_files_edit).text.toString()
                    showDialog()
                    getList()
                }
            })

        // The keyboard search action does the same as the search button, but it hides the keyboard
        // even when the user is logged out. Returning false leaves the IME action to the editor's
        // default handling too.
        getView()!!.findViewById<EditText>(R.id.fragment_files_edit)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mApp?.getToken()!!.length > 0) {
                    keyWord =
                        getView()!!.findViewById<EditText>(R.id.fragment_files_edit)?.text.toString()
                    page = 1
                    isSeek = true
                    showDialog()
                    getList()
                }
                MyUtils.hideKeyboard(getView()!!.findViewById<EditText>(R.id.fragment_files_edit))
            }
            return@setOnEditorActionListener false
        }

        //操作 按钮
        getView()!!.findViewById<LinearLayout>(R.id.fragment_files_caozuo_layout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    isShuaxin = true
                    // Only the loaded pages in fileList are passed along, not the whole server
                    // list; the flag set above makes onResume reload page 1 when this screen
                    // returns.
                    val json: String = Gson().toJson(fileList)
                    val intent = Intent(activity, FilesOperateActivity::class.java)
                    intent.putExtra("type", moshi)
                    intent.putExtra("data", json)
                    startActivity(intent)
                }
            })


        // Both layout managers are created once and handed to the mode button's listener with this
        // fragment. The list starts with the linear one and the 1 dp theme-colored divider.
        val gridLayoutManager = GridLayoutManager(activity, 3)
        val linearLayoutManager = LinearLayoutManager(activity)
        //获取recyclerView
        getView()!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager =
            linearLayoutManager
        //添加自定义分割线

        itemDecoration1 = MyRecyclerViewDivider(
            activity,
            LinearLayoutManager.HORIZONTAL,
            ConvertUtils.dp2px(1f),
            ContextCompat.getColor(activity!!.applicationContext, R.color.theme_bg)
        )
        // 7 dp spacing decoration, built here but not attached in this method.
        itemDecoration2 = RecycleGridDivider(ConvertUtils.dp2px(7f))
        // The !! is a no-op on the lateinit value assigned just above.
        getView()!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
            ?.addItemDecoration(itemDecoration1!!)

        //排序弹窗初始化
        initPaixuPop()
        // The popups are built before any button listener can show them, and each one inflates its
        // own copy of view_paixu_pop.
        initLeiXingPop()
        initStatusPop()

        /*************刷新控件******************/
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setDragRate(0.6f)//显示下拉高度/手指真实下拉高度=阻尼效果
        // Auto load-more is off, so page advances only on an explicit pull-up. The drag rate set
        // above means a 100 px finger pull shows 60 px of header.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setEnableAutoLoadMore(false)
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setRefreshHeader(ClassicsHeader(activity))
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setRefreshFooter(ClassicsFooter(activity))
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setEnableRefresh(true)
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setEnableLoadMore(true) //是否启用上拉加载功能
        // Blocking list touches during refresh and load-more keeps the user from tapping rows
        // while fileList is being replaced.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setDisableContentWhenRefresh(true) //是否在刷新的时候禁止列表的操作
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setDisableContentWhenLoading(true) //是否在加载的时候禁止列表的操作
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                // finishRefresh runs right after getList starts the asynchronous request, so the
                // header closes before the data arrives, and loading is then shown by the dialog
                // that getList's callers open.
                override fun onRefresh(it: RefreshLayout) {
                    page = 1
                    isLoadMore = false
                    getList()
                    getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
                        .finishRefresh()
                }
            })
        getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {//上拉加载的逻辑处理
                    // page is advanced before the request. If it fails, the error consumer in
                    // getList brings it back, for example 3 back to 2, so the next pull asks for
                    // page 3 again.
                    page++
                    isLoadMore = true
                    getList()
                    getView()!!.findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout)
                        .finishLoadMore()
                }
            })
        /*************刷新控件******************/

        //模式 按钮监听
        getView()!!.findViewById<LinearLayout>(R.id.fragment_files_moshi_layout)
            .setOnClickListener(FilesFragmentOnViewCreatedClosure6(this, gridLayoutManager, linearLayoutManager))
        //类型 按钮按钮监听
        getView()!!.findViewById<TextView>(R.id.fragment_files_type)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Drops the type popup 10 dp below its button and flips the arrow up;
                    // leixingPop's dismiss listener flips it back down.
                    leixingPop?.showAsDropDown(getView()!!.findViewById(R.id.fragment_files_type),
                        0, ConvertUtils.dp2px(10f))
                    MyUtils.modifyViewDrawable(getView()!!.findViewById(R.id.fragment_files_type),
                        drawableRightSelectup, App.DrawableRight)
                }
            })
        //排序 按钮按钮监听
        getView()!!.findViewById<CheckBox>(R.id.fragment_files_paixu)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Shifted 36 dp to the left and 10 dp down relative to the sort CheckBox; the
                    // status popup below uses the same offsets.
                    paixugPop?.showAsDropDown(getView()!!.findViewById(R.id.fragment_files_paixu),
                        -ConvertUtils.dp2px(36f), ConvertUtils.dp2px(10f))
                }
            })


        //状态 按钮按钮监听
        getView()!!.findViewById<CheckBox>(R.id.fragment_files_status)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    statusPop?.showAsDropDown(getView()!!.findViewById(R.id.fragment_files_status),
                        -ConvertUtils.dp2px(36f), ConvertUtils.dp2px(10f))
                }
            })

        // Logged-out users get the empty-state layout with a login hint and no request is made;
        // logged-in users get the normal hint, no login button and a first-page load.
        if (mApp?.getToken()!!.isEmpty()) {

            getView()!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout)
                .setVisibility(View.VISIBLE)
            getView()!!.findViewById<RelativeLayout>(R.id.fragment_files_ithernofile)
                .setVisibility(View.VISIBLE)
            getView()!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout)
                .setVisibility(View.GONE)
            getView()!!.findViewById<TextView>(R.id.fragment_files_hint_text)
                .setText("请登录后查看转换文档列表")
        } else {
            getView()!!.findViewById<TextView>(R.id.fragment_files_hint_text)
                .setText(resources.getString(R.string.files_nofile_hint))
            getView()!!.findViewById<TextView>(R.id.fragment_files_login).setVisibility(View.GONE)
            showDialog()
            getList()
        }

        //登录 按钮监听
        getView()!!.findViewById<TextView>(R.id.fragment_files_login)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mainActivity?.showloginDialog()
                }
            })


        // VIP state here is read from preferences as the string "1", while mainEvent and
        // upTackPart check App.isVip.
        if ("1" == spUtils?.getString("isVip")) {//是vip的话 去掉广告
            getView()!!.findViewById<LinearLayout>(R.id.fragment_files_ad).setVisibility(View.GONE)
        }
    }

    /**
     * The flag is cleared before loading, so a later resume, for example after the screen is
     * turned off, does not reload again.
     */
    override fun onResume() {
        super.onResume()
        if (isShuaxin) {
            isShuaxin = false
            page = 1
            isLoadMore = false
            showDialog()
            getList()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    //文件类型弹窗
    private fun initLeiXingPop() {
        // Unlike the other two popups, this adapter receives typeList itself rather than
        // FilesPaiXuBean wrappers.
        val view = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val manager = LinearLayoutManager(activity)
        val recyclerView = view.findViewById<RecyclerView>(R.id.view_paixu_rv)
        val layout = view.findViewById<LinearLayout>(R.id.view_paixu_layout)
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(
            MyRecyclerViewDivider(
                activity,
                LinearLayoutManager.HORIZONTAL,
                ConvertUtils.dp2px(1f),
                ContextCompat.getColor(activity!!, R.color.color999)
            )
        )
        recyclerView.adapter = LeiXingPopAdapter(this, R.layout.item_files_type_list, typeList)
        leixingPop = MyPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The popup is focusable and outside-touchable with a background set, so touches outside
        // it and the back key dismiss it, and every dismissal runs the listener below.
        leixingPop?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        leixingPop?.isFocusable = true
        leixingPop?.isOutsideTouchable = true
        leixingPop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                MyUtils.modifyViewDrawable(getView()!!.findViewById(R.id.fragment_files_type),
                    drawableRightSelectdown, App.DrawableRight)
            }
        })
        // A click on the popup's layout container also dismisses it.
        layout.setOnClickListener { leixingPop?.dismiss() }
    }

    //阅读状态弹窗
    private fun initStatusPop() {
        // The read-status popup follows the same construction as the type popup.
        val view = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val manager = LinearLayoutManager(activity)
        val recyclerView = view.findViewById<RecyclerView>(R.id.view_paixu_rv)
        val layout = view.findViewById<LinearLayout>(R.id.view_paixu_layout)
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(
            MyRecyclerViewDivider(
                activity,
                LinearLayoutManager.HORIZONTAL,
                ConvertUtils.dp2px(1f),
                ContextCompat.getColor(activity!!, R.color.color999)
            )
        )
        // One FilesPaiXuBean per label, in statusList order; the same list is passed to the
        // adapter twice.
        val inForBeans: MutableList<FilesPaiXuBean> = ArrayList()
        for (data in statusList) {
            val inForBean = FilesPaiXuBean()
            inForBean.name = data
            inForBeans.add(inForBean)
        }
        recyclerView.adapter = FilesStatusAdapter(this, inForBeans, R.layout.item_files_type_list, inForBeans)
        statusPop = MyPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        statusPop?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        statusPop?.isFocusable = true
        statusPop?.isOutsideTouchable = true
        statusPop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // The CheckBox's checked state tracks whether the popup is open, so it is
                // unchecked however the popup closes.
                getView()!!.findViewById<CheckBox>(R.id.fragment_files_status).isChecked = false
            }
        })
        layout.setOnClickListener { statusPop?.dismiss() }
    }

    //排序弹窗
    private fun initPaixuPop() {
        // The sort popup is built the same way, from paixuList.
        val view = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val manager = LinearLayoutManager(activity)
        val recyclerView = view.findViewById<RecyclerView>(R.id.view_paixu_rv)
        val layout = view.findViewById<LinearLayout>(R.id.view_paixu_layout)
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(
            MyRecyclerViewDivider(
                activity,
                LinearLayoutManager.HORIZONTAL,
                ConvertUtils.dp2px(1f),
                ContextCompat.getColor(activity!!, R.color.color999)
            )
        )
        val inForBeans: MutableList<FilesPaiXuBean> = ArrayList()
        for (data in paixuList) {
            val inForBean = FilesPaiXuBean()
            inForBean.name = data
            inForBeans.add(inForBean)
        }
        recyclerView.adapter = FilesPaixuAdapter(this, inForBeans, R.layout.item_files_type_list, inForBeans)
        paixugPop = MyPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paixugPop?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        paixugPop?.isFocusable = true
        paixugPop?.isOutsideTouchable = true
        paixugPop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Unchecks the sort CheckBox whenever the popup closes, matching the status popup.
                getView()!!.findViewById<CheckBox>(R.id.fragment_files_paixu).isChecked = false
            }
        })
        layout.setOnClickListener { paixugPop?.dismiss() }
    }

    /**
     * Sends one list request built from the current query fields and the token. FilesListConsumer,
     * given this fragment, handles each result on the main thread. GetListErrorHandler turns a
     * failed request into a result item, so the doOnError below runs only when that handler or the
     * consumer itself throws.
     */
    fun getList() {
        MyLogUtils.testLog("keyWord:$keyWord---size:$size")
        ApiManage.getApi()
            .getFileList(
                keyWord,
                page.toString(),
                size.toString(),
                orderby,
                orderway,
                file_type,
                isread,
                mApp.token
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetListErrorHandler)
            .doOnNext(FilesListConsumer(this))
            .doOnError(object : Consumer<Throwable> {
                // Closes the loading dialog and toasts a generic error. On a failed load-more past
                // page 1 the page number is rolled back. Otherwise, when a type filter is set, the
                // adapter is emptied so rows of the previous type are no longer shown.
                override fun accept(t: Throwable) {
                    dismissDialog()
                    if (isLoadMore && page > 1) {
                        page--
                    } else if (file_type.length > 0) {
                        mAdapter?.setNewData(kotlin.collections.ArrayList())
                        mAdapter?.notifyDataSetChanged()
                    }
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe()
    }






    /**
     * Deletes a document on the server. Only after a success code of 1 is the local copy under
     * App.APP_DOWN_PATH removed, and only when del is true, which showDelDialog takes from its
     * checkbox. The list then reloads from page 1.
     */
    fun delFile(id: String?, pos: Int,del:Boolean,filename:String) {
        ApiManage.getApi().delFile(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(DelFileErrorHandler)
            .doOnNext(object : Consumer<BaseSocketBean?> {
                override fun accept(t: BaseSocketBean?) {
                    dismissDialog()
                    if (t != null) {
                        if (t.getCode() == 1) {
                            // The file name passed in is joined directly to the download directory
                            // path.
                            val file = File(App.APP_DOWN_PATH + filename)
                            if(del){
                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                            isLoadMore = false
                            page = 1
                            showDialog()
                            getList()
                        }
                        // The server's message is toasted for every non-null response, both on
                        // success and on failure.
                        MyToastUtils.showToast(t.getMsg())
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe()
    }

    /**
     * Marks a document as read on the server and, on code 1, flips the local item's isread to 1 so
     * the row redraws without a reload. pos!! throws if pos is null, and pos must still index the
     * same item in fileList when the response arrives.
     */
    fun readFile(filekey: String?, pos: Int?) {
        ApiManage.getApi().setRead(filekey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(FilesFragmentReadFileClosure)
            .doOnNext(object : Consumer<BaseSocketBean?> {
                override fun accept(t: BaseSocketBean?) {
                    dismissDialog()
                    if (t != null) {
                        if (t.getCode() == 1) {
                            fileList[pos!!].isread = 1
                            mAdapter?.notifyDataSetChanged()
                        } else {
                            MyToastUtils.showToast(t.getMsg())
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe()
    }

    /**
     * The dialog is reused. The layout is set on its window after show(), so each call installs
     * fresh views and new listeners for this filekey and pos.
     */
    fun showReNameDialog(filekey: String, pos: Int) {
        if (reNameDialog == null) {
            reNameDialog = AlertDialog.Builder(activity).create()
        }
        reNameDialog?.show()
        reNameDialog?.setCanceledOnTouchOutside(true)
        reNameDialog?.setCancelable(true)
        val window = reNameDialog?.getWindow()
        window!!.setContentView(R.layout.dialog_rename)
        window!!.setBackgroundDrawableResource(R.color.transparency)
        //获取焦点
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        val dialogRenameEdit = window.findViewById<EditText>(R.id.dialog_rename_edit)
        val dialogRenameCancel = window.findViewById<TextView>(R.id.dialog_rename_cancel)
        val dialogRenameOk = window.findViewById<TextView>(R.id.dialog_rename_ok)


        // Pre-fills the name without its extension: "report.pdf" has its last dot at index 6, so
        // the field shows "report". A name with no dot makes lastIndexOf return -1, and substring
        // then throws.
        var filename = fileList[pos].new_file_name
        val index = filename.lastIndexOf(".")
        filename = filename.substring(0, index)

        dialogRenameEdit.setText(filename)
        // Puts the cursor at the end of the pre-filled name.
        dialogRenameEdit.setSelection(dialogRenameEdit.text.toString().length)
        dialogRenameOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (dialogRenameEdit.getText().toString().length > 0) {
                    showDialog()
                    // The trimmed text is sent, and the dialog closes right away while the request
                    // runs behind the loading dialog.
                    reName(filekey, dialogRenameEdit.getText().toString().trim(), pos)
                    reNameDialog?.dismiss()
                } else {
                    MyToastUtils.showToast("请输入新文件名")
                }
            }
        })
        dialogRenameCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                reNameDialog?.dismiss()
            }
        })

    }


    /**
     * Renames a document on the server and, on code 1, renames any local copy to the name the
     * response returns before updating the list item. The local rename must come first because it
     * finds the old file through fileList[pos].new_file_name, which is overwritten afterwards.
     */
    fun reName(filekey: String, newName: String, pos: Int) {
        ApiManage.getApi().reName(filekey, newName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(FilesFragmentReNameClosure)
            .doOnNext(object : Consumer<DownFileInForBean?> {
                override fun accept(t: DownFileInForBean?) {
                    dismissDialog()
                    if (t != null) {
                        if (t.getCode() == 1) {
                            // Substring test: the file's extension, upper-cased, must appear
                            // anywhere in the upper-cased FilesImageManager.image. Image types may
                            // have a local copy in either the download directory or the image save
                            // directory; other types only in the download directory.
                            if (FilesImageManager.image.toUpperCase()
                                    .contains(
                                        MyUtils.getFileType(fileList[pos].new_file_name)
                                            .toUpperCase()
                                    )
                            ) {
                                val resultPath: String =
                                    MyUtils.getSaveImagePath() + fileList[pos].new_file_name
                                val resultPath1: String =
                                    App.APP_DOWN_PATH + fileList[pos].new_file_name
                                val file = File(resultPath)
                                val exist = File(resultPath1).exists()
                                // When both locations hold a copy, only the one in the download
                                // directory is renamed.
                                if (exist) {
                                    FileUtils.rename(resultPath1, t.getData()?.new_file_name)
                                } else if (file.exists()) {
                                    FileUtils.rename(resultPath, t.getData()?.new_file_name)
                                }
                            } else {
                                val oldPath: kotlin.String =
                                    App.APP_DOWN_PATH + fileList[pos].new_file_name
                                val fileName: kotlin.String? = t.getData()?.new_file_name
                                val file = File(oldPath)
                                if (file.exists()) {
                                    FileUtils.rename(oldPath, fileName)
                                }
                            }

                            // The response's data is required here, and !! throws if it is absent.
                            // The URLs are replaced too, since they come back with the new name.
                            fileList[pos].new_file_name = t.getData()!!.new_file_name
                            fileList[pos].downloadurl = t.getData()!!.downloadurl
                            fileList[pos].fileurl = t.getData()!!.fileurl

                            mAdapter?.notifyDataSetChanged()
                            MyToastUtils.showToast("修改成功!")
                        } else {
                            MyToastUtils.showToast(t.getMsg())
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).subscribe()
    }


    /**
     * Runs when the fragment is hidden or shown by its host. On show it clears the search text,
     * sort fields and read filter and goes back to page 1; file_type keeps its value.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {//展示
            // Logged-in: hide the login button and reload. Logged-out: reset the same state and
            // show the login prompt without any request.
            if (mApp?.getToken()!!.length > 0) {
                getView()!!.findViewById<TextView>(R.id.fragment_files_login).setVisibility(View.GONE)
                page = 1
                getView()!!.findViewById<TextView>(R.id.fragment_files_hint_text).setText(resources
                    .getString(R.string.files_nofile_hint))
                getView()!!.findViewById<EditText>(R.id.fragment_files_edit).setText("")
                keyWord = ""
                // Shows the first status label again, matching isread = -1.
                getView()!!.findViewById<CheckBox>(R.id.fragment_files_status).setText("全部")
                orderby = ""
                orderway = ""
                isread = -1
                isLoadMore = false
                showDialog()
                getList()
            } else {
                page = 1
                keyWord = ""
                getView()!!.findViewById<CheckBox>(R.id.fragment_files_status).setText("全部")
                orderby = ""
                orderway = ""
                isread = -1
                getView()!!.findViewById<EditText>(R.id.fragment_files_edit).setText("")
                isLoadMore = false
                getView()!!.findViewById<TextView>(R.id.fragment_files_login).setVisibility(View.VISIBLE)

                getView()!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout)
                    .setVisibility(View.VISIBLE)
                getView()!!.findViewById<RelativeLayout>(R.id.fragment_files_ithernofile)
                    .setVisibility(View.VISIBLE)
                getView()!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout)
                    .setVisibility(View.GONE)
                getView()!!.findViewById<TextView>(R.id.fragment_files_hint_text)
                    .setText("请登录后查看转换文档列表")

            }
            val map = HashMap<String, String>()
            map.put("page", "文件库")
            MobclickAgent.onEvent(activity, "page_files", map)

        }
    }

    /**
     * 检查文件是否已下载
     */
    fun checkFileExist(list: MutableList<FilesListBean.Data.mData>) {

        // Sets isexist on each item of list. When the "appList" preference is non-empty, the
        // download directory is listed once and each item is compared against every file name.
        // Otherwise only image types are checked, against the image save directory, and other
        // items keep their isexist value.
        val intro = spUtils.getString("appList")
        if (intro.length > 0) {
            //先获取所有文件
            val file = File(App.APP_DOWN_PATH)
            val files = file.listFiles()
            for (data in list) {
                for (fileName in files) {
                    // An exact name match sets true and stops scanning this item. Each
                    // non-matching file, for image types only, writes the save-directory result
                    // again. If "a.png" matches the third file, the first two writes are
                    // overwritten by true. If nothing matches, the save-directory result stands.
                    // An empty directory leaves isexist untouched.
                    if (fileName.name == data.new_file_name) {//存在
                        data.isexist = true
                        break
                    } else {
                        if (FilesImageManager.image.toUpperCase()
                                .contains(
                                    MyUtils.getFileType(data.new_file_name)
                                        .toUpperCase()
                                )
                        ) {
                            data.isexist = File(
                                MyUtils.getSaveImagePath() + data.new_file_name
                            ).exists()
                        }
                    }
                }
            }
        } else {
            for (data in list) {
                if (FilesImageManager.image.toUpperCase()
                        .contains(
                            MyUtils.getFileType(data.new_file_name)
                                .toUpperCase()
                        )
                ) {
                    data.isexist = File(
                        MyUtils.getSaveImagePath() + data.new_file_name
                    ).exists()
                }

            }
        }
    }

    /**
     * Opening a PdfReader with the password bytes tests whether that password opens the file;
     * showPwdDialog relies on the constructor throwing on failure. The result is discarded, and a
     * null pwd passes a null password.
     */
    @Throws(IOException::class)
    internal fun InsertImageDOM(path: String, pwd: String?) {
        val password = pwd?.toByteArray(Charsets.UTF_8)
        PdfReader(path, password)

    }

    /**
     * Asks for a PDF password, checks it with InsertImageDOM and, if the file opens, launches
     * PDFViewerActivity with the path and password. The dialog is reused, and its views and
     * listeners are replaced on each call.
     */
    fun showPwdDialog(path: String) {
        if (dlg == null) {
            dlg = AlertDialog.Builder(activity).create()
        }
        dlg?.show()
        dlg?.setCanceledOnTouchOutside(true)
        dlg?.setCancelable(true)
        val window = dlg?.getWindow()
        window!!.setContentView(R.layout.dialog_pwd_edit)
        window!!.setBackgroundDrawableResource(R.color.transparency)
        //获取焦点
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        val dialogPwdEditEdit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit1)
        val dialogPwdEditImage = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image1)
        val dialogPwdEditOk = window.findViewById<TextView>(R.id.dialog_pwd_edit_ok1)
        val dialogPwdEditHint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint1)
        val dialogPwdEditCancel = window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel1)

        // Each tap decodes a new bitmap into the shared fields through creatViewImage, applies it
        // to the icon and then flips isSelectEye, so the image and the masking always change
        // together.
        dialogPwdEditImage.setOnClickListener(View.OnClickListener {
            if (!isSelectEye) {
                creatViewImage(R.drawable.open_eye,
                    HideReturnsTransformationMethod.getInstance(), dialogPwdEditEdit)
            } else {
                creatViewImage(R.drawable.close_eye,
                    PasswordTransformationMethod.getInstance(), dialogPwdEditEdit)
            }
            // Moves the cursor to the end after the transformation method changes.
            dialogPwdEditEdit.setSelection(dialogPwdEditEdit.text.length)
            dialogPwdEditImage.setImageDrawable(bitmapDrawable)
            isSelectEye = !isSelectEye
        })

        dialogPwdEditCancel.setOnClickListener { dlg?.dismiss() }

        // Clears the drawable callback and the ImageView before recycling, so the recycled bitmap
        // is not drawn again. Only the bitmap stored in the field at dismiss time is released.
        dlg?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                if (bitmap != null) {
                    if (!bitmap!!.isRecycled) {
                        bitmapDrawable?.setCallback(null)
                        bitmap!!.recycle()
                        bitmap = null
                        dialogPwdEditImage.setImageDrawable(null)
                    }
                }
            }

        })

        dialogPwdEditOk.setOnClickListener {
            // An empty field only shows a toast. Otherwise the password is tried, and the viewer
            // opens only if InsertImageDOM did not throw.
            if (dialogPwdEditEdit.getText()
                    .toString().length == 0
            ) {
                MyToastUtils.showToast("请输入密码!")
            } else {
                try {
                    InsertImageDOM(path, dialogPwdEditEdit.getText().toString())
                    val intent = Intent(activity, PDFViewerActivity::class.java)
                    intent.putExtra("path", path)
                    intent.putExtra("password", dialogPwdEditEdit.getText().toString())
                    startActivity(intent)
                    dlg?.dismiss()
                } catch (e: Exception) {
                    // The hint appears only when the exception message mentions "password". Any
                    // other failure leaves the dialog open with no feedback.
                    if (e.message.toString().contains("password")) {
                        dialogPwdEditHint.setVisibility(View.VISIBLE)
                    }
                }

            }
        }

    }

    /**
     * Decodes drawableId into the shared bitmap field, wraps it in bitmapDrawable and applies the
     * transformation to eyeView. The caller must then set bitmapDrawable on the icon.
     */
    private fun creatViewImage(
        drawableId: Int,
        transformationMethod: TransformationMethod,
        eyeView: EditText
    ) {
        bitmap = BitmapFactory.decodeResource(resources, drawableId)
        bitmapDrawable = BitmapDrawable(resources, bitmap)
        eyeView.transformationMethod = transformationMethod
    }

    /**
     * Shows the reused share dialog pinned to the bottom. Zero decor padding plus a MATCH_PARENT
     * width make it span the screen edge to edge. No click listeners are attached here.
     */
    fun showShareDialog() {
        if (shareDialog == null) {
            shareDialog = AlertDialog.Builder(activity).create()
        }
        shareDialog?.show()
        shareDialog?.setCanceledOnTouchOutside(true)
        //设置对话框布局
        val window = shareDialog?.getWindow()
        window!!.setContentView(R.layout.dialog_share)

        window?.setGravity(Gravity.BOTTOM) //可设置dialog的位置
        window.decorView.setPadding(0, 0, 0, 0) //消除边距

        val lp = window.attributes //获取对话框当前的参数值

        lp.width = WindowManager.LayoutParams.MATCH_PARENT //宽高可设置具体大小
        lp.horizontalMargin = 0f  //取消宽对齐
        window.attributes = lp

        window.setBackgroundDrawableResource(R.color.transparency)
        //获取焦点
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

    }


    /**
     * Delivered on the main thread. It switches the hint text back to the normal one, hides the
     * login button and reloads page 1 after 500 ms. The no-argument Handler binds to the current
     * thread's looper, which is the main one here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: FilesEvent) {
        getView()!!.findViewById<TextView>(R.id.fragment_files_hint_text).setText(
            resources
                .getString(R.string.files_nofile_hint)
        )
        getView()!!.findViewById<TextView>(R.id.fragment_files_login).setVisibility(View.GONE)
        page = 1
        Handler().postDelayed({
            showDialog()
            getList()
        }, 500)

        // VIP users also have the ad container emptied and hidden.
        if (App.isVip == "1") {
            getView()!!.findViewById<LinearLayout>(R.id.fragment_files_ad).removeAllViews()
            getView()!!.findViewById<LinearLayout>(R.id.fragment_files_ad).setVisibility(View.GONE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here, not in onDestroy, pairs with the register in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Created on first use and reused by showImageDialog.
     */
    var imageDialog: AlertDialog? = null

    /**
     * Shows an image in the reused full-window dialog. Taps on either side view close it, and
     * ImageLoadUtils loads path with R.drawable.weizhi passed as its drawable argument.
     */
    fun showImageDialog(path: String?) {
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(activity).create()
        }
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        val window = imageDialog?.getWindow()
        window!!.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        //获取焦点
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val imageView = window.findViewById<ImageView>(R.id.dialog_big_image_image)
        val viewLeft = window.findViewById<View>(R.id.view_left)
        val viewRight = window.findViewById<View>(R.id.view_right)
        viewLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                imageDialog?.dismiss()
            }
        })

        viewRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                imageDialog?.dismiss()
            }
        })

        ImageLoadUtils.loadImage(path, imageView, R.drawable.weizhi)
    }

    /**
     * Applies the same location rule as reName: an image-type name counts as present in the
     * download directory or the image save directory, any other name only in the download
     * directory.
     */
    fun checkFileExists(filename: String): Boolean {
        if (FilesImageManager.image.toUpperCase()
                .contains(MyUtils.getFileType(filename).toUpperCase())
        ) {
            val resultPath: String = MyUtils.getSaveImagePath() + filename
            val resultPath1: String = App.APP_DOWN_PATH + filename
            val file = File(resultPath)
            val exist = File(resultPath1).exists()
            if (exist) {
                return true
            } else if (file.exists()) {
                return true
            }
        } else {
            val resultPath: String = App.APP_DOWN_PATH + filename
            if (File(resultPath).exists()) {
                return true
            }
        }
        return false
    }


    /**
     * Every read returns a new LayoutParams of a fixed 344 × 68 dp, whatever the screen size.
     */
    private val unifiedBannerLayoutParams: LinearLayout.LayoutParams
        get() {
            val realSize = Point()
            activity!!.windowManager.defaultDisplay.getSize(realSize)
            return LinearLayout.LayoutParams(
                ConvertUtils.dp2px(344f),
                ConvertUtils.dp2px(68f)
            )
        }

    /**
     * Asks for confirmation before delFile. The dialog's checkbox decides whether the local copy
     * is deleted as well. The dialog is dismissed and the loading dialog shown before the request
     * starts.
     */
    fun showDelDialog(id: String?, pos: Int,filename:String) {
        if (delDialog == null) {
            delDialog = AlertDialog.Builder(activity).create()
        }
        delDialog?.show()
        delDialog?.setCanceledOnTouchOutside(true)
        delDialog?.setCancelable(true)
        //设置对话框布局
        val window = delDialog?.getWindow()
        window!!.setContentView(R.layout.dialog_caozuo2_hint)
        window!!.setBackgroundDrawableResource(R.color.transparency)
        //获取焦点
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        val cancel = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)
        val ok = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)
        val dialogCaozuo2HintCheck = window.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)
        val dialogCaozuo2HintContent = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)
        // Html.fromHtml turns the <br /> into a line break between the two sentences.
        dialogCaozuo2HintContent
            .setText(Html.fromHtml("确认删除该文件？<br />文件删除后不可恢复"))
        cancel.setOnClickListener(View.OnClickListener { delDialog?.dismiss() })
        ok.setOnClickListener(View.OnClickListener {
            delDialog?.dismiss()
            showDialog()
            delFile(id, pos,dialogCaozuo2HintCheck.isChecked,filename)
        })
    }

    /**
     * The share analytics event is sent for every user, but the request goes out only when
     * App.isVip is "1". Its result and error handling are in the FilesFragmentUpTackPart closures,
     * and filename is not used in the request.
     */
    fun upTackPart(filename: String) {
        MobclickAgent.onEvent(activity, "files_click_share")
        if ("1" != App.isVip) {
            return
        }
        ApiManage.getApi().tackPart("7", "app")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(FilesFragmentUpTackPartClosure)
            .doOnNext( FilesFragmentUpTackPartClosure2)
            .doOnError(FilesFragmentUpTackPartClosure3).subscribe()
    }

    // support 28 的 Fragment 没有 requireView()
    fun requireView(): View = view!!

    /**
     * Opens CadListActivity and passes the file path in the "path" extra.
     */
    fun gotoCad(path: String) {
        val intent = Intent(activity, CadListActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
    }
}
