/*
 * Runs the account-cancellation screen: the user ticks reasons in a list, optionally types a
 * free-text reason, and submits them to the server's logOff call. A successful reply hides the
 * form and shows a success panel. While that panel is showing, the back icon, the close button and
 * the hardware back key all call delData to wipe the local session before finishing. Otherwise
 * they just finish. Rows toggle `isCheck` on their `TitleSelectBean` in dataList, which the submit
 * handler later reads, so dataList is the only selection state.
 */
package com.vallenia.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.BaseSocketBean
import com.vallenia.bean.TitleSelectBean
import com.vallenia.event.MyEvent
import com.vallenia.event.PersonalInForEvent
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.MyRecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class LogOutSuccessActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Source labels for the reason rows, in display order; the "其他原因" entry is matched by string
     * equality in the submit handler and the row click handler, so changing its text here means
     * changing both.
     */
    var list: MutableList<String> =
        mutableListOf("功能单一", "出现无法编辑情况", "使用时崩溃", "不经常使用", "套餐太贵", "其他原因")
    /**
     * Filled once from list in initRecyclerView; the adapter displays these same objects and the
     * submit handler reads their isCheck flags.
     */
    var dataList: MutableList<TitleSelectBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out_success)

        val layoutPrams = findViewById<View>(R.id.layout_status_height).layoutParams
        // Sizes the spacer view to the status bar height so the content starts below it.
        layoutPrams.height = MyUtils.getStatusBarHeight(this)


        findViewById<ImageView>(R.id.activity_logout_success_back).setOnClickListener {
            // The success panel is only made visible after the server returns code 1, so this
            // distinguishes a finished cancellation from an abandoned one.
            if (findViewById<LinearLayout>(R.id.activity_logout_success_logout).visibility == View.VISIBLE) {
                delData()
            } else {
                finish()
            }
        }

        // Must run before any submit click, because dataList is empty until this fills it.
        initRecyclerView()
        findViewById<TextView>(R.id.activity_logout_success_tijiao).setOnClickListener {
            // Concatenates checked reasons in list order, each followed by a comma; the free-text
            // option contributes the typed text with no comma, e.g. ticking the first and fifth
            // rows gives "功能单一,套餐太贵,", and ticking the first plus the last row with "abc" typed
            // gives "功能单一,abc".
            var stringBuilder = StringBuilder()
            for (bean in dataList) {
                if (bean.isCheck) {
                    if (bean.title == "其他原因") {
                        var editText = findViewById<EditText>(R.id.activity_logout_success_edittext)
                        stringBuilder.append(editText.text.toString())
                    } else {
                        stringBuilder.append(bean.title).append(",")
                    }
                }
            }
            var msg = stringBuilder.toString()
            if (msg.contains(",")) {
                msg = stringBuilder.substring(0, stringBuilder.length)
            }
            // The progress dialog is dismissed inside logOut's callbacks, so each submit shows one
            // dialog that the reply closes.
            showDialog()
            logOut(msg)

        }

        findViewById<TextView>(R.id.activity_logout_success_close).setOnClickListener {
            delData()
        }
    }


    fun initRecyclerView() {
        // Orientation 1 is VERTICAL; vertical scrolling is turned off for the list.
        var manager = object : LinearLayoutManager(this, 1, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.activity_logout_success_rv).layoutManager = manager
        // Appends to dataList, so a second call would duplicate every row.
        for (s in list) {
            var bean: TitleSelectBean = TitleSelectBean()
            bean.title = s
            bean.isCheck = false
            dataList.add(bean)
        }
        // Adds 12dp white spacing between rows.
        findViewById<RecyclerView>(R.id.activity_logout_success_rv).addItemDecoration(
            MyRecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtils.dp2px(12f),
                ContextCompat.getColor(this, R.color.white)
            )
        )
        findViewById<RecyclerView>(R.id.activity_logout_success_rv).adapter =
            object : BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(
                R.layout.item_logout_select, dataList
            ) {
                @SuppressLint("NewApi")
                override fun convert(holder: BaseViewHolder?, item: TitleSelectBean?) {
                    val adapter = this
                    var text = holder?.getView<TextView>(R.id.item_logout_select_text)
                    var check = holder?.getView<ImageView>(R.id.item_logout_select_cb)
                    text?.text = item?.title

                    // Throws if the adapter ever passes a null item.
                    if (item?.isCheck!!) {
                        check?.setImageResource(R.drawable.yuan_select_12)
                    } else {
                        check?.setImageResource(R.drawable.yuan_noselect_12)
                    }

                    holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // The free-text row is tested before its flag flips below: an
                            // unchecked row shows the EditText, a checked one clears and hides it,
                            // so unticking discards what was typed.
                            if (item?.title == "其他原因") {
                                if (item?.isCheck != true) {
                                    findViewById<EditText>(R.id.activity_logout_success_edittext).visibility =
                                        View.VISIBLE
                                } else {

                                    findViewById<EditText>(R.id.activity_logout_success_edittext)
                                        .setText("")
                                    findViewById<EditText>(R.id.activity_logout_success_edittext).visibility =
                                        View.GONE
                                    hidden()
                                }
                            }
                            item?.let {
                                // Flipped after the EditText branch so that branch sees the state
                                // from before the click.
                                item.isCheck = !item.isCheck
                            }


                            // Refreshing during a layout pass is not allowed, so defer it
                            if (findViewById<RecyclerView>(R.id.activity_logout_success_rv)?.isComputingLayout!!) {

                                findViewById<RecyclerView>(R.id.activity_logout_success_rv)?.post {
                                    adapter.notifyDataSetChanged()
                                }
                            } else {
                                // A full refresh is used so the row's selection icon is redrawn
                                // from the new isCheck value.
                                adapter.notifyDataSetChanged()
                            }
                        }

                    })
                }

            }
    }

    /**
     * Resets the session in three places: in-memory token and user id on mApp, the saved token,
     * userid and isVip preferences, and the static VIP and profile fields on App. It then posts
     * two events so subscribed screens can refresh, and closes this screen.
     */
    fun delData() {
        mApp.token = ""
        mApp.userId = "0"
        spUtils.put("token", "");
        spUtils.put("userid", "");
        spUtils.put("isVip", "");

        App.isVip = "0";
        App.vip_type = "0";
        App.vip_times = "0";
        App.free_times = "0";
        App.name = "";
        App.head = "";
        App.vipTime = "";
        App.vipTimeText = "您尚不是会员";
        App.mobile = "";
        App.Viplimit = 100
        App.VipDayCiShu = 0;
        App.VipShuiYin = 0;
        App.VipHeBing = 0;
        App.VipPiLiang = 0;
        // Posted after every field is reset, so listeners reading App see the logged-out values.
        EventBus.getDefault().post(PersonalInForEvent())
        EventBus.getDefault().post(MyEvent("exit", ""))
        finish()
    }

    @SuppressLint("CheckResult")
    fun logOut(msg: String) {
        val mMyApi = ApiManage.getApi()
        // Sends the current token with the reason text; the request runs on the io scheduler and
        // results are handled on the main thread because they touch views.
        mMyApi.logOff(mApp.token, msg)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn({ BaseSocketBean() })
            .doOnNext({
                dismissDialog()
                if (it != null) {
                    // Code 1 swaps the form for the success panel; from then on back and close
                    // both clear the session through delData.
                    if (it.code == 1) {
                        findViewById<TextView>(R.id.activity_log_off_title).visibility = View.GONE;
                        findViewById<TextView>(R.id.activity_log_off_text).visibility = View.GONE;
                        findViewById<LinearLayout>(R.id.activity_logout_success_logout).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.activity_logout_success_no_logout).visibility =
                            View.GONE
                    } else {
                        // Any other code shows the server's own message.
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            })
            .doOnError({
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            })
            .subscribe()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles the back key with the same rule as the back icon and returns false; every other
        // key goes to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<LinearLayout>(R.id.activity_logout_success_logout).visibility == View.VISIBLE) {
                delData()
            } else {
                finish()
            }
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
