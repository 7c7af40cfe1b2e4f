/*
 * Shared base for the app's screens. On creation it registers the activity with EventBus and
 * ActivityCollector, builds the subclass's presenter through createPresenter and styles the system
 * bars; onDestroy undoes these registrations. It owns a reusable loading dialog, bottom-sheet
 * login and membership dialogs, and a PDF password prompt. Phone-code login and WeChat login
 * (started by a WXLoginEvent) both finish through getInFor and getPackeList, which copy account
 * and package data into static fields of App and into SPUtils. Network calls run on the io
 * scheduler, deliver on the main thread, and turn request failures into empty beans through
 * onErrorReturn.
 */
package com.vallenia.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.itextpdf.text.pdf.PdfReader;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.LookTextActivity;
import com.vallenia.bean.BaseSocketBean;
import com.vallenia.bean.LoginBean;
import com.vallenia.bean.MyBean;
import com.vallenia.bean.PackageListBean;
import com.vallenia.event.BaseEvent;
import com.vallenia.event.FilesEvent;
import com.vallenia.event.MyEvent;
import com.vallenia.event.OpenVipEvent;
import com.vallenia.event.WXLoginEvent;
import com.vallenia.manager.ActivityCollector;
import com.vallenia.manager.CountDownManager;
import com.vallenia.manager.MyAlertDialogManager;
import com.vallenia.retrofitService.ApiManage;
import com.vallenia.utils.MyLogUtils;
import com.vallenia.utils.MyToastUtils;
import com.vallenia.utils.MyUtils;
import com.smarx.notchlib.NotchScreenManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity<P extends BasePresent> extends AppCompatActivity {
    private PowerManager.WakeLock wakeLock=null;

    private static AlertDialog dialog;
    /**
     * Default SPUtils store. The login code writes the token, userid, isLogin, isVip and
     * isconvertsuccess keys here, so any screen that reads them sees the values from the last
     * login.
     */
    public SPUtils spUtils = SPUtils.getInstance();
    /**
     * Seconds left on the verification-code countdown shown in the login sheet. Each tick lowers
     * it by one, and 0 means the send button is available again.
     */
    private int time = 0;
    /**
     * Handle for the one-second interval that drives the countdown. It is replaced each time a
     * countdown starts, disposes itself when time reaches 0, and is also disposed when the login
     * sheet is dismissed.
     */
    Disposable  subscribe=null;
    private boolean mHasShowDownloadActive = false;
    /**
     * Set once in onCreate from createPresenter and told to unSubscribe in onDestroy; onDestroy
     * null-checks it, so a subclass may return null.
     */
    public P mvpPresenter;
    public App mApp;
    private AlertDialog imageCodeDialog;
    private boolean mIsLoaded=false;
    /**
     * The single loading dialog used by showDialog, setDialogProgressBar and dismissDialog.
     * Because getDlg and setDlg expose it, replacing it through setDlg changes which dialog all
     * three methods act on.
     */
    private AlertDialog dlg;
    protected String mDeviceId;
    /**
     * Login sheet, created lazily and reused. getInFor dismisses it after a successful login.
     */
    private AlertDialog loginDlg;
    private AlertDialog vipHintDlg;
    private AlertDialog numberDlg;

    private AlertDialog decodeDlg;
    private AlertDialog piliangDlg;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so wxLogin can receive WXLoginEvent posts while this
        // activity is alive. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        mApp = App.getApp();
        ActivityCollector.addActivity(this);
        // Abstract factory supplied by each subclass. It is called once per onCreate, before the
        // window styling runs.
        mvpPresenter = createPresenter();
        // Runs right after super.onCreate. If the subclass calls setContentView later, the content
        // frame has no child yet and initWindows skips setFitsSystemWindows on the root.
        initWindows();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }






    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister so EventBus stops delivering events to this destroyed instance, since
        // EventBus keeps references to registered subscribers.
        EventBus.getDefault().unregister(this);

        if(mvpPresenter!=null){
            // Lets the presenter drop its own subscriptions when the screen goes away.
            mvpPresenter.unSubscribe();
        }
        ActivityCollector.removeActivity(this);
        // Removes any dialogs that MyAlertDialogManager tracked for this activity.
        MyAlertDialogManager.getInstance().remove(this);
    }




    /**
     * Shows the modal loading spinner, which back and outside touches cannot cancel. Every path
     * that calls it must therefore end in dismissDialog, as the login callbacks do. Calling it
     * while it is already showing reuses the same dialog and re-applies the layout.
     */
    public void showDialog(){

        if(dlg==null){
            dlg = new AlertDialog.Builder(this).create();
        }
        // Skips showing while the activity is finishing, because a dialog cannot attach to a
        // window that is being torn down.
        if(!isFinishing()){
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            Window window = dlg.getWindow();
            // Set after show() because AlertDialog installs its own content the first time it is
            // shown; setting it here replaces that content with the loading layout.
            window.setContentView(R.layout.dialog_loading_app);
            window.setBackgroundDrawableResource(R.color.transparency);
            // Clearing these two flags lets views in the custom content take focus and bring up
            // the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            ImageView imageView = (ImageView)window.findViewById(R.id.loading);
            TextView loading_jindu = (TextView)window.findViewById(R.id.loading_jindu);

            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.load33);
            // The load33 drawable is loaded through Glide with the memory cache skipped and the
            // same drawable as placeholder.
            Glide.with(this).load(R.drawable.load33).apply(options).into(imageView);

            // Resets the dialog between uses. The spinner image is cleared, and the progress label
            // goes back to "0%" and is hidden, so the next showDialog shows no stale percentage
            // until setDialogProgressBar reveals it again.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    imageView.setImageBitmap(null);
                    imageView.setBackground(null);
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(0);
                    loading_jindu.setText("0%");
                    if(loading_jindu.getVisibility()==View.VISIBLE){
                        loading_jindu.setVisibility(View.GONE);
                    }

                }
            });

        }
    }


    //付费弹框
    public void showVipHintDialog(String title){
        // Reuses one dialog and shows it as a bottom sheet that closes on an outside touch. Only
        // the layout and the window geometry are set in this method; no click handlers are
        // attached here.
        if(vipHintDlg==null){
            vipHintDlg = new AlertDialog.Builder(this).create();
        }
        vipHintDlg.show();
        vipHintDlg.setCanceledOnTouchOutside(true);

        Window window = vipHintDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_hint);

        window.setGravity(Gravity.BOTTOM);
        // Removing the decor padding and using a MATCH_PARENT width lets the sheet span the full
        // screen width, and dialogWindowAnim animates it in and out.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.horizontalMargin =0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }

    /**
     * Builds the login sheet's handlers each time it is shown. Both login paths require the
     * agreement checkbox. Phone login requests a code, runs a 60-second resend countdown, then
     * calls startLogin; the WeChat path ends in wxLogin. Both continue into getInFor, which closes
     * this sheet on success.
     */
    public void showloginDialog(){
        
        if(loginDlg==null){
            loginDlg = new AlertDialog.Builder(this).create();
        }
        loginDlg.show();
        loginDlg.setCanceledOnTouchOutside(true);

        Window window = loginDlg.getWindow();
        window.setContentView(R.layout.dialog_login);

        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.horizontalMargin =0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ImageView exitView = window.findViewById(R.id.dialog_login_exit);
        TextView dialog_login_phonelogin = window.findViewById(R.id.dialog_login_phonelogin);
        LinearLayout dialog_login_weixinlogin = window.findViewById(R.id.dialog_login_weixinlogin);
        EditText dialog_login_phonelogin_phone = window.findViewById(R.id.dialog_login_phonelogin_phone);
        LinearLayout dialog_login_phonelogin_code = window.findViewById(R.id.dialog_login_phonelogin_code);
        TextView dialog_login_phonelogin_ok = window.findViewById(R.id.dialog_login_phonelogin_ok);
        EditText dialog_login_phonelogin_code_text = window.findViewById(R.id.dialog_login_phonelogin_code_text);
        TextView dialog_login_phonelogin_getcode = window.findViewById(R.id.dialog_login_phonelogin_getcode);
        TextView xieyiText = window.findViewById(R.id.dialog_login_phonelogin_xieyi);
        TextView titleText = window.findViewById(R.id.dialog_login_title_text);
        TextView zhengceText = window.findViewById(R.id.dialog_login_phonelogin_zhengce);

        CheckBox dialog_login_phonelogin_xieyi_ok = window.findViewById(R.id.dialog_login_phonelogin_xieyi_ok);
        LinearLayout xieyiLayout = window.findViewById(R.id.dialog_login_phonelogin_xieyi_layout);

        // The heading is the app name from the title_name string resource plus a fixed slogan.
        titleText.setText(getResources().getString(R.string.title_name)+" 专业·安全·可靠");

        // Picks up a countdown that CountDownManager is still running from an earlier opening, so
        // the button keeps counting instead of offering an immediate resend.
        time= CountDownManager.getInstance().getTime();
        if(time!=0){
            // Each tick lowers time by one. Starting from 5, the label reads 4, 3, 2 and 1
            // seconds; on the fifth tick time reaches 0, the label returns to "发送验证码" and the
            // interval disposes itself.
            subscribe = Observable
                    .interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            time--;
                            if(time>0){
                                dialog_login_phonelogin_getcode.setText(time+"秒后获取");
                            }else{
                                dialog_login_phonelogin_getcode.setText("发送验证码");
                                subscribe.dispose();
                            }
                        }
                    });
        }

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDlg.dismiss();
            }
        });

        // Switches the sheet from the choice screen to the phone form. It shows the phone, code
        // and confirm views and hides both entry buttons.
        dialog_login_phonelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_login_phonelogin_code.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_phone.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_ok.setVisibility(View.VISIBLE);
                dialog_login_phonelogin.setVisibility(View.GONE);
                dialog_login_weixinlogin.setVisibility(View.GONE);
            }
        });


        //用户协议
        xieyiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text viewer, passing the heading in the "title" extra; the
                // privacy-policy link below does the same with its own heading.
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title","用户协议");
                startActivity(intent);
            }
        });
        //隐私政策
        zhengceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }
        });


        dialog_login_weixinlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement must be checked before either login path. WeChat login also needs
                // the client installed, which is checked through the app's message API.
                if(dialog_login_phonelogin_xieyi_ok.isChecked()){
                    if (!mApp.getMsgApi().isWXAppInstalled()) {
                        MyToastUtils.showToast("您还未安装微信客户端!");
                        return;
                    } else {
                        // Sends an authorization request with the userinfo scope, then closes the
                        // sheet. The returned code is handled by wxLogin when a WXLoginEvent is
                        // posted.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "ufile_wx_login";
                        mApp.getMsgApi().sendReq(req);
                        loginDlg.dismiss();
                    }
                }else{
                    MyToastUtils.showToast("请先同意协议内容");
                }
            }
        });

        dialog_login_phonelogin_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog_login_phonelogin_xieyi_ok.isChecked()){
                    // Accepts exactly 11 digits starting with 1. Spaces, a country prefix or any
                    // other length fail the match and produce the phone-number toast.
                    if(!TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString()) && dialog_login_phonelogin_phone.getText().toString().matches("^(1)\\d{10}$")){
                        // The label equals "发送验证码" only while no countdown is running, so taps
                        // during a countdown are ignored and no second code is requested.
                        if(dialog_login_phonelogin_getcode.getText().toString().equals("发送验证码")){
                            dialog_login_phonelogin_code_text.requestFocus();

                            getCode(dialog_login_phonelogin_phone.getText().toString());

                            // The local count starts at 60. startCountDown makes CountDownManager
                            // keep its own count, which a later showloginDialog reads back through
                            // getTime.
                            time= 60;
                            dialog_login_phonelogin_getcode.setText(time+"秒后获取");
                            CountDownManager.getInstance().startCountDown();
                            // Overwrites subscribe, so the dismiss listener always disposes
                            // whichever interval is current.
                            subscribe = Observable
                                    .interval(1, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            time--;
                                            if(time>0){
                                                dialog_login_phonelogin_getcode.setText(time+"秒后获取");
                                            }else{
                                                dialog_login_phonelogin_getcode.setText("发送验证码");
                                                subscribe.dispose();
                                            }
                                        }
                                    });
                        }
                    }else {
                        MyToastUtils.showToast("请输入正确的手机号!");
                    }
                }else{
                    MyToastUtils.showToast("请先同意协议内容");
                }

            }
        });


        dialog_login_phonelogin_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog_login_phonelogin_xieyi_ok.isChecked()){
                    // Applies the same phone check as the send button, then requires a non-empty
                    // code before logging in.
                    if(TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString()) || !dialog_login_phonelogin_phone.getText().toString().matches("^(1)\\d{10}$")){
                        MyToastUtils.showToast("请输入正确的手机号!");
                    }else if(TextUtils.isEmpty(dialog_login_phonelogin_code_text.getText().toString())){
                        MyToastUtils.showToast("请输入验证码!");
                    }else {

                        // The loading dialog stays up across startLogin and getInFor. Each failure
                        // branch, and getInFor's result, dismisses it.
                        showDialog();
                        startLogin(dialog_login_phonelogin_phone.getText().toString(), dialog_login_phonelogin_code_text.getText().toString());

                    }
                }else{
                    MyToastUtils.showToast("请先同意协议内容");
                }

            }
        });


        // Stops the tick when the sheet closes so it no longer writes to the hidden label.
        // CountDownManager keeps its own count for the next opening.
        loginDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(subscribe!=null){
                    if(!subscribe.isDisposed()){
                        subscribe.dispose();
                    }
                }
            }
        });

    }


    /**
     * Requests a verification code for the number with the type "register" and shows the server's
     * message as a toast. onErrorReturn turns a request failure into an empty BaseSocketBean, so
     * network errors arrive in doOnNext rather than doOnError.
     */
    private void getCode(String phone){
        ApiManage.getApi().getCode(phone,"register").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    BaseSocketBean baseBean  = new BaseSocketBean();
                    return baseBean ;
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                        dismissDialog();
                        if(baseSocketBean!=null){
                            MyToastUtils.showToast(baseSocketBean.getMsg());

                        }else{
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();

                MyToastUtils.showToast("服务异常!");

            }
        }).subscribe();
    }
    /**
     * Logs in with the phone number and code, also sending the app channel and package name. On
     * code 1 with user info it stores the session and chains getInFor and getPackeList. Otherwise
     * it dismisses the loading dialog and shows the server message or a generic error.
     */
    private void startLogin(String tel,String msg){

        String packageName = AppUtils.getAppPackageName();
        ApiManage.getApi().getLoginInfor(tel,msg,mApp.getAppChannel(),packageName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    LoginBean baseBean  = new LoginBean();
                    return baseBean ;
                })
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean loginBean) throws Exception {
                        if(loginBean!=null){
                            if(loginBean.getCode()==1){
                                if(loginBean.getData()!=null && loginBean.getData().getUserInfo()!=null){

                                    // The token and user id go to App for in-memory use and to
                                    // SPUtils so they persist across app restarts.
                                    App.getApp().setToken(loginBean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(loginBean.getData().getUserInfo().getUser_id());

                                    spUtils.put("token",loginBean.getData().getUserInfo().getToken());
                                    spUtils.put("userid",loginBean.getData().getUserInfo().getUser_id());

                                    // isLogin marks that this install has logged in at least once,
                                    // so only the first success logs the login_register analytics
                                    // event.
                                    if(!spUtils.getBoolean("isLogin",false)){
                                        spUtils.put("isLogin",true);
                                        MobclickAgent.onEvent(BaseActivity.this,"login_register");

                                    }

                                    // For installs whose channel name contains either of two fixed
                                    // substrings, an extra "__register" event is logged with the
                                    // user id attached.
                                    if(mApp.getAppChannel().contains("头条") || mApp.getAppChannel().contains("百度信息流") ){
                                        Map<String, String > map = new HashMap<>();
                                        map.put("userid",loginBean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this,"__register",map);
                                    }

                                    // When the isconvertsuccess flag is set, syncunData sends the
                                    // value of mApp.getImei() once. The flag is then cleared so
                                    // later logins skip this call.
                                    if(spUtils.getBoolean("isconvertsuccess")){
                                        syncunData();
                                        spUtils.put("isconvertsuccess",false);
                                    }
                                    // This branch does not dismiss the loading dialog, because
                                    // getInFor does when it finishes. getPackeList runs alongside
                                    // it and never touches the dialog.
                                    getInFor(loginBean.getData().getUserInfo().getToken());
                                    getPackeList();

                                }else{
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            }else{
                                dismissDialog();
                                MyToastUtils.showToast(loginBean.getMsg());
                            }
                        }else{
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();

                MyToastUtils.showToast("服务异常!");

            }
        }).subscribe();
    }

    /**
     * Same flow as startLogin, but it exchanges the authorization code from wxLogin with the login
     * type "wechat". The success handling is a copy of startLogin's, so keep the two in step when
     * changing either.
     */
    private void startWxLogin(String code){

        String packageName = AppUtils.getAppPackageName();
        ApiManage.getApi().getWxLoginInfor(code,"wechat",mApp.getAppChannel(),packageName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    LoginBean baseBean  = new LoginBean();
                    return baseBean ;
                })
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean loginBean) throws Exception {
                        MyLogUtils.testLog("loginBean1=="+loginBean.getMsg());
                        MyLogUtils.testLog("loginBean2=="+loginBean.getCode());

                        if(loginBean!=null){
                            if(loginBean.getCode()==1){
                                if(loginBean.getData()!=null && loginBean.getData().getUserInfo()!=null){

                                    App.getApp().setToken(loginBean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(loginBean.getData().getUserInfo().getUser_id());

                                    spUtils.put("token",loginBean.getData().getUserInfo().getToken());
                                    spUtils.put("userid",loginBean.getData().getUserInfo().getUser_id());
                                    if(!spUtils.getBoolean("isLogin",false)){
                                        spUtils.put("isLogin",true);
                                        MobclickAgent.onEvent(BaseActivity.this,"login_register");

                                    }
                                    if(mApp.getAppChannel().contains("头条") || mApp.getAppChannel().contains("百度信息流") ){
                                        Map<String, String > map = new HashMap<>();
                                        map.put("userid",loginBean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this,"__register",map);
                                    }

                                    if(spUtils.getBoolean("isconvertsuccess")){
                                        syncunData();
                                        spUtils.put("isconvertsuccess",false);
                                    }
                                    getInFor(loginBean.getData().getUserInfo().getToken());
                                    getPackeList();

                                }else{
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            }else{
                                dismissDialog();
                                MyToastUtils.showToast(loginBean.getMsg());
                            }
                        }else{
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();

                MyToastUtils.showToast("服务异常!");

            }
        }).subscribe();
    }



    /**
     * Fetches the account profile with the token. On code 1 it copies membership data into App's
     * static fields, closes the login sheet and posts FilesEvent, MyEvent and OpenVipEvent so
     * other screens refresh. A 401 clears the stored token.
     */
    private void getInFor(String token){
        ApiManage.getApi().getMy(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    MyBean myBean = new MyBean();
                    // The HTTP status is visible only through the exception text. An error whose
                    // text contains "401" becomes a bean with code 401, which the handler treats
                    // as an expired session; any other error becomes an empty bean.
                    if(throwable.toString().contains("401")){
                        myBean.setCode(401);
                    }
                    return myBean;
                })
                .doOnNext(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean myBean) throws Exception {
                        // Dismissed first because every outcome below ends the loading state
                        // started by the login call.
                        dismissDialog();
                        if(myBean!=null){
                            if(myBean.getCode()==1){
                                App.isVip = myBean.getData().getIsvip();
                                App.vip_type = myBean.getData().getVip_type();
                                App.vip_times = myBean.getData().getVip_times();
                                App.free_times = myBean.getData().getFree_times();
                                App.name = myBean.getData().getNickname();
                                App.head = myBean.getData().getAvatar();
                                App.mobile = myBean.getData().getMobile();
                                App.buySingPack = myBean.getData().getHave_singleday_package();
                                spUtils.put("isVip",App.isVip);
                                // The package fields below are filled only when isvip is "1". For
                                // non-members, the earlier values in App are left as they were.
                                if("1".equals(App.isVip)){
                                    if(myBean.getData().getVip()!=null){
                                        App.goodsName = myBean.getData().getVip().getName();
                                    }else {
                                        // A member without a vip object is treated as a
                                        // pay-per-use buyer, labeled "按次购买".
                                        App.goodsName = "按次购买";
                                    }
                                    if(myBean.getData().getVip()!=null){
                                        App.vipName = myBean.getData().getVip().getName();
                                    }
                                    if(myBean.getData().getVip()!=null&&myBean.getData().getVip().getPackage_auth()!=null ){
                                        // These parseInt calls throw NumberFormatException on a
                                        // non-numeric string. That exception leaves doOnNext and
                                        // reaches doOnError, which shows the service-error toast,
                                        // and the events below are not posted.
                                        App.Viplimit = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_maxsize());
                                        App.VipDayCiShu = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_limit_num());
                                        App.VipShuiYin = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getHave_watermark());
                                        App.VipHeBing = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getTable_merge());
                                        App.VipPiLiang = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getBatch_process());
                                    }
                                    // When vip_type is "1", the text shows the expiry date; any
                                    // other type shows the remaining use count from vip_times.
                                    if(myBean.getData().getVip()!=null && "1".equals(App.vip_type)){
                                        String s = myBean.getData().getVip().getExptime();
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                        // Exptime holds seconds; it is multiplied by 1000 for
                                        // millis2String, formatted as yyyy-MM-dd, and "到期" is
                                        // appended. App.vipTime keeps the raw seconds string.
                                        String vipTime = TimeUtils.millis2String(Long.valueOf(myBean.getData().getVip().getExptime())*1000,format)+"到期";
                                        App.vipTime = s;
                                        App.vipTimeText = vipTime;
                                    }else {
                                        // Stored as HTML with a coloured font tag; for example,
                                        // vip_times "3" yields the text "剩余3次" inside the red
                                        // span.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余"+App.vip_times+"次</font>";
                                    }
                                }

                                // loginDlg is null when this activity never opened the login
                                // sheet.
                                if(loginDlg!=null){
                                    loginDlg.dismiss();
                                }
                                // Other screens subscribed to these events refresh; MyEvent
                                // carries "login" and the package name chosen above.
                                EventBus.getDefault().post(new FilesEvent());
                                EventBus.getDefault().post(new MyEvent("login",App.goodsName));
                                EventBus.getDefault().post(new OpenVipEvent("login"));

                                MyToastUtils.showToast("登录成功!");

                            }else if(myBean.getCode()==401){
                                // An expired or rejected token is cleared in App and in SPUtils,
                                // so the user has to log in again.
                                mApp.setToken("");
                                spUtils.put("token","");
                                MyToastUtils.showToast("请重新登录!");
                            }else{
                                MyToastUtils.showToast(myBean.getMsg());
                            }
                        }else{
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();


                MyToastUtils.showToast("服务异常!");

            }
        }).subscribe();
    }



    /**
     * Loads the purchasable packages for the token, channel and package name, and stores display
     * fields in App by position. Item 0 fills the CJ fields, item 1 the Year fields, and every
     * later item the Week fields, so with four or more items the last one's values remain.
     */
    private void getPackeList(){
        // One specific package name is sent as an empty string; any other app sends its own
        // package name.
        String packageName = "com.example.yinleme.zhuanzhuandashi".equals(AppUtils.getAppPackageName())?"":AppUtils.getAppPackageName();
        ApiManage.getApi().getPackageList(mApp.getToken(),mApp.getAppChannel(),packageName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    PackageListBean myBean = new PackageListBean();
                    return myBean;

                })
                .doOnNext(new Consumer<PackageListBean>() {
                    @Override
                    public void accept(PackageListBean packageBean) throws Exception {

                        // Requires code 1 and a non-empty list; otherwise App's package fields
                        // keep their earlier values.
                        if(packageBean!=null&&  packageBean.getCode()==1&& packageBean.getData()!=null && packageBean.getData().size()>0){
                            List<PackageListBean.Data> data = packageBean.getData();
                            for(int i = 0;i<data.size();i++){
                                if(i==0){
                                    App.cjYaer = data.get(i).getExptime_text();
                                    App.cjSize = data.get(i).getFile_maxsize();
                                    App.CJtitle = data.get(i).getName();
                                }else if(i==1){
                                    App.yearSize = data.get(i).getFile_maxsize();
                                    App.yeartime = data.get(i).getExptime_text();
                                    App.Yeartitle = data.get(i).getName();
                                    // Integer.valueOf throws on a non-numeric size. That exception
                                    // reaches doOnError, which schedules a retry.
                                    App.HintViplimit = Integer.valueOf(data.get(i).getFile_maxsize());
                                }else{
                                    App.WeekPrice = data.get(i).getMoney();
                                    // A limit of "0" is shown as "无限制"; any other value, for
                                    // example "5", becomes "5份/日".
                                    if("0".equals(data.get(i).getFile_limit_num())){
                                        App.WeekNumber = "无限制";
                                    }else{
                                        App.WeekNumber = data.get(i).getFile_limit_num()+"份/日" ;
                                    }
                                    App.WeekSize = data.get(i).getFile_maxsize();
                                    App.WeekDay = data.get(i).getExptime_text();
                                    App.Weektitle = data.get(i).getName();
                                }
                            }

                        }


                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Retries the whole request after 10 seconds on the main-thread looper. It repeats
                // for as long as the same error keeps occurring.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPackeList();
                    }
                },10000);

            }
        }).subscribe();
    }


    /**
     * Fire-and-forget call with mApp.getImei(). The result is ignored, and request failures become
     * an empty bean.
     */
    private void syncunData(){
        ApiManage.getApi().syncunLogin(mApp.getImei()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    BaseSocketBean baseBean  = new BaseSocketBean();
                    return baseBean ;
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe();
    }




    /**
     * Updates the percentage label of the loading dialog, for example "45%", and reveals it. It
     * does nothing while the dialog is not showing, so calls before showDialog or after
     * dismissDialog are dropped.
     */
    public void setDialogProgressBar(String text){
        if(dlg!=null&&dlg.isShowing()){
            TextView loading_jindu = (TextView)dlg.getWindow().findViewById(R.id.loading_jindu);

            loading_jindu.setText(text);
            if(loading_jindu.getVisibility()==View.GONE){
                loading_jindu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any exception thrown by dismiss is swallowed, so the network callbacks that call this method
     * never fail here.
     */
    public void dismissDialog(){
        try {
            if(dlg!=null&&dlg.isShowing()){
                dlg.dismiss();
            }
        }catch (Exception ignored){
        }
    }

    /**
     * Makes the status bar transparent and draws content beneath it. On Lollipop and later this
     * uses system UI flags and, when a navigation bar exists, hides that bar in immersive mode.
     * Phones flagged by MyUtils.isPhoneScreenException, and KitKat, take the second branch
     * instead, which uses a translucent status bar plus a coloured spacer view.
     */
    private void initWindows() {

        final Window window = getWindow();
        int statusColor = getResources().getColor(R.color.transparency);
        //5.0 全面屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !MyUtils.isPhoneScreenException()) {
            // Translucent status must be cleared for setStatusBarColor to apply on this branch.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // LIGHT_STATUS_BAR draws dark status-bar icons, and LAYOUT_FULLSCREEN lets the layout
            // extend under the status bar. The navigation bar is hidden only when the device has
            // one.
            int vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (MyUtils.checkDeviceHasNavigationBar(this)) {
                vis = vis | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            window.getDecorView().setSystemUiVisibility(vis);

            if( MyUtils.checkDeviceHasNavigationBar(this)){
                // Whenever the system shows the bars again, for example after a swipe, the
                // immersive flags are reapplied so the navigation bar hides again.
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiOptions;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            uiOptions =
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        } else {
                            uiOptions =
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        }
                        window.getDecorView().setSystemUiVisibility(uiOptions);
                    }
                });
            }
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
            ViewGroup contentView = findViewById(android.R.id.content);
            View rootView = contentView.getChildAt(0);
            // The root is null if the subclass has not called setContentView yet; when present, it
            // is padded away from the system bars.
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
        } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup contentView = findViewById(android.R.id.content);

            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }

            // Adds a spacer view the height of the status bar, coloured with statusColor, at the
            // top of the content frame beneath the translucent bar.
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyUtils.getStatusBarHeight());
            statusBarView.setLayoutParams(params);

            statusBarView.setBackgroundColor(statusColor);
            contentView.addView(statusBarView);
        }
    }
    /**
     * On API 19 and above, hides both the navigation and status bars with sticky immersive mode,
     * so a swipe shows them only briefly.
     */
    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * radius needs eight pixel values, an x/y pair per corner in top-left, top-right,
     * bottom-right, bottom-left order; {8,8,8,8,0,0,0,0} rounds only the top corners.
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a hex
     * value without '#'.
     */
    public GradientDrawable getGradientDrawable(float[] radius, String color){

        GradientDrawable cornerEtagere = new GradientDrawable();
        cornerEtagere.setShape(GradientDrawable.RECTANGLE);//设置成矩形
        cornerEtagere.setCornerRadii(radius);
        cornerEtagere.setColor(Color.parseColor(color));//这一行是设置填充颜色
        return cornerEtagere;
    }
    /**
     * Conversions use the display density through ConvertUtils, which rounds to the nearest pixel;
     * for example, dpTopx(10) at density 3.0 returns 30.
     */
    public int dpTopx(int dp){
        return ConvertUtils.dp2px(dp);
    }
    public int pxTosp(int px){
        return ConvertUtils.px2sp(px);
    }
    public int spTopx(int sp){
        return ConvertUtils.sp2px(sp);
    }


    /**
     * Hides the soft keyboard for the focused view; the 2 passed is
     * InputMethodManager.HIDE_NOT_ALWAYS. When nothing has focus, getCurrentFocus is null and the
     * resulting exception is ignored.
     */
    public void hidden() {
        View localView = getWindow().peekDecorView();
        if ((localView != null) && (localView.getWindowToken() != null)) {
            try {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

            } catch (Exception el) {

            }
        }
    }



    public AlertDialog getDlg() {
        return dlg;
    }

    public void setDlg(AlertDialog dlg) {
        this.dlg = dlg;
    }

    /**
     * Called once from onCreate. The result is stored in mvpPresenter and unsubscribed in
     * onDestroy.
     */
    protected abstract P createPresenter();



    /**
     * Password prompt for encrypted PDFs, created on first use and reused afterwards.
     */
    private AlertDialog pwdDlg;

    /**
     * 加密的 PDF：输入密码，密码能打开文件时交给 onOpen，密码错误时提示
     */
    public void showPdfPwdDialog(final String path, final Consumer<String> onOpen) {
        // The password is checked by opening the file with iText's PdfReader and closing it at
        // once. Only a successful open dismisses the prompt and passes the password to onOpen, so
        // onOpen never receives a password that failed to open the file.
        if (pwdDlg == null) {
            pwdDlg = new AlertDialog.Builder(this).create();
        }
        pwdDlg.show();
        pwdDlg.setCanceledOnTouchOutside(true);
        Window window = pwdDlg.getWindow();
        window.setContentView(R.layout.dialog_pwd_edit);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText edit = window.findViewById(R.id.dialog_pwd_edit_edit1);
        final ImageView eye = window.findViewById(R.id.dialog_pwd_edit_image1);
        final TextView hint = window.findViewById(R.id.dialog_pwd_edit_hint1);
        eye.setOnClickListener(v -> {
            // If the field is currently masked, the tap reveals the text and shows the open-eye
            // icon; otherwise it masks the text again.
            boolean show = edit.getTransformationMethod() instanceof PasswordTransformationMethod;
            edit.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            eye.setImageResource(show ? R.drawable.open_eye : R.drawable.close_eye);
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            edit.setSelection(edit.getText().length());
        });
        window.findViewById(R.id.dialog_pwd_edit_cancel1).setOnClickListener(v -> pwdDlg.dismiss());
        window.findViewById(R.id.dialog_pwd_edit_ok1).setOnClickListener(v -> {
            String pwd = edit.getText().toString();
            // An empty entry shows a toast and keeps the prompt open, without opening the file.
            if (pwd.length() == 0) {
                MyToastUtils.showToast("请输入密码!");
                return;
            }
            try {
                // The password's UTF-8 bytes are passed to PdfReader; closing right away means the
                // check does not keep the file open.
                new PdfReader(path, pwd.getBytes("UTF-8")).close();
            } catch (Exception e) {
                // Only an exception whose message mentions "password" reveals the wrong-password
                // hint. Any other failure, such as an unreadable path, returns with the prompt
                // still open and no hint. String.valueOf turns a null message into "null" so the
                // check cannot throw.
                if (String.valueOf(e.getMessage()).contains("password")) hint.setVisibility(View.VISIBLE);
                return;
            }
            pwdDlg.dismiss();
            try {
                // onOpen is an RxJava Consumer whose accept declares Exception. Any exception it
                // throws is wrapped in a RuntimeException and escapes this click handler.
                onOpen.accept(pwd);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Empty main-thread handler for BaseEvent; because the method is public, a subclass can
     * override it to react to these posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void baseEvent(BaseEvent baseEvent){
    }

    /**
     * Each live BaseActivity is registered, so every one receives the same WXLoginEvent. Comparing
     * against the static App.wxCode lets only the first receiver start the login, and a repeated
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(WXLoginEvent event) {

        if(!App.wxCode.equals(event.getCode())){
            App.wxCode = event.getCode();
            showDialog();
            startWxLogin(event.getCode());
        }
    }
}
