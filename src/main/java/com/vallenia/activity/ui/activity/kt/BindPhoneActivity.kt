/*
 * Lets the user bind a phone number: it checks the number, requests a verification code, shows a
 * 60-second resend countdown on the code button, then submits phone and code and returns the phone
 * to the caller on success. The countdown state lives in `time` and `subscribe`, which are shared
 * by the two timer blocks in onCreate and by onDestroy. The starting value comes from
 * CountDownManager, so a countdown can carry over into a new instance of this screen.
 */
package com.vallenia.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.BaseSocketBean
import com.vallenia.manager.CountDownManager
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.text.Regex

class BindPhoneActivity:BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }
    /**
     * Seconds left before another code can be requested; 0 means no countdown is running.
     */
    var time = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        val layoutParams = findViewById<View>(R.id.layout_status_height)
        // Sizes the placeholder view to the status bar height so the content sits below it.
        layoutParams.layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_bind_phone_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.activity_bind_phone_getcode).setOnClickListener {
            // Accepts only 11 digits starting with 1, e.g. "13800000000" passes and "2380000000"
            // or a 10-digit number fails.
            if(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString().isEmpty()||!(Regex("^(1)\\d{10}$")
                    .matches(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString()))){
                MyToastUtils.showToast("请输入正确的手机号!")
                return@setOnClickListener
            }
            // The button's own label acts as the idle flag: while a countdown shows "N秒后获取" the
            // text differs, so taps are ignored until the label is reset.
            if (findViewById<TextView>(R.id.activity_bind_phone_getcode).text == "发送验证码"){
                showDialog()
                getCode(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString())
                // Both the field and the label are set before the timer starts, so the first tick
                // shows 59.
                time = 60
                findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "60秒后获取"
                CountDownManager.getInstance().startCountDown()
                // Each tick decrements `time`; starting from 3 the label shows 2, then 1, and on
                // the tick that reaches 0 it returns to the idle text and the timer disposes
                // itself.
                subscribe = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        time--
                        if (time>0) findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "${time}秒后获取" else {
                            findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "发送验证码"
                            subscribe?.dispose()
                        }
                    }
            }
        }
        findViewById<TextView>(R.id.activity_bind_phone_ok).setOnClickListener {
            if(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString().isEmpty()||!(Regex("^(1)\\d{10}$")
                    .matches(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString()))){
                MyToastUtils.showToast("请输入正确的手机号!")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.activity_bind_phone_code).text.toString().isEmpty()){
                MyToastUtils.showToast("请输入验证码!")
                return@setOnClickListener
            }
            showDialog()
            bind(findViewById<EditText>(R.id.activity_bind_phone_phone).text.toString(),findViewById<EditText>(R.id.activity_bind_phone_code).text.toString())
        }
        // Resume a countdown that is still running from an earlier request
        time = CountDownManager.getInstance().time
        // Only a non-zero carried-over value restarts the timer, using the same tick logic as a
        // fresh request.
        if (time != 0) {
            findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "${time}秒后获取"
            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    time--
                    if (time>0) findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "${time}秒后获取" else {
                        findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "发送验证码"
                        subscribe?.dispose()
                    }
                }
        }
    }

    /**
     * Holds the running countdown timer so it can dispose itself at zero and be stopped in
     * onDestroy.
     */
    var subscribe: Disposable? = null
    /**
     * Sends the request with the "bind" type on the IO scheduler and shows the server's message on
     * the main thread; the result is not checked, so the countdown runs whatever the reply.
     */
    fun getCode(phone:String){
        ApiManage.getApi().getCode(phone,"bind")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                // A failed request is replaced by a new BaseSocketBean, so doOnNext handles it
                // like a server reply and dismisses the dialog.
                BaseSocketBean()
            }
            .doOnNext{
                dismissDialog()
                if (it!=null){
                    MyToastUtils.showToast(it.msg)
                }else{
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe()
    }
    /**
     * Submits the phone and code; only a reply with code 1 closes the screen.
     */
    fun bind(phone:String,code:String){
        ApiManage.getApi().bindPhone(phone,code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                BaseSocketBean()
            }
            .doOnNext{
                dismissDialog()
                if (it!=null){
                    // On success the bound number is returned in the result Intent under "phone"
                    // with RESULT_OK; any other code shows the server message and keeps the screen
                    // open.
                    if(it.code==1){
                        MyToastUtils.showToast("绑定成功!")
                        val intent = Intent()
                        intent.putExtra("phone",phone)
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    }else{
                        MyToastUtils.showToast(it.msg)
                    }
                }else{
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe()
    }

    /**
     * Stops a still-running timer so its ticks no longer touch this screen's views after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (subscribe!=null&&!subscribe!!.isDisposed){
            findViewById<TextView>(R.id.activity_bind_phone_getcode).text = "发送验证码"
            subscribe?.dispose()
            subscribe = null
        }
    }
}
