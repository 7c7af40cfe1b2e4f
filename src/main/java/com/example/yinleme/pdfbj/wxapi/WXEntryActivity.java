/*
 * Receives the WeChat SDK's reply to an authorization request and turns a successful one into a
 * login event. onStart takes the shared IWXAPI from mApp and passes it the launching intent,
 * onNewIntent does the same for later intents, and the SDK then calls onResp. onResp shows a toast
 * for the outcome, keeps the authorization code in the code field and finishes the activity.
 * onDestroy then posts a WXLoginEvent with that code, so the event goes out only as the activity
 * is torn down.
 */
package com.example.yinleme.pdfbj.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.base.BaseActivity;
import com.vallenia.base.BasePresent;
import com.vallenia.event.WXLoginEvent;
import com.vallenia.utils.MyToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity<BasePresent> implements IWXAPIEventHandler {

    private IWXAPI api;
    ImageView pay_result_back;
    TextView pay_result_title;
    /**
     * Starts empty, so onDestroy posts nothing unless an ERR_OK reply of a type other than 2 has
     * filled it in.
     */
    String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // api is assigned in onStart, which has already run by the time an existing activity
        // receives onNewIntent.
        api.handleIntent(intent, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        api = mApp.getMsgApi();
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 类型 2 的回调不提示
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp.getType() != 2) {
                    MyToastUtils.showToast("用户拒绝授权登录!");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp.getType() != 2) {
                    MyToastUtils.showToast("用户取消授权登录!");
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() != 2) {
                    // The cast assumes every non-type-2 ERR_OK reply arriving here is a
                    // SendAuth.Resp; any other response class would throw ClassCastException.
                    SendAuth.Resp auth = (SendAuth.Resp) resp;
                    code = auth.code;
                    MyToastUtils.showToast("授权成功!");
                }
                break;
        }

        // Any other errCode gets no toast but still closes the activity, and every reply type ends
        // here.
        this.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!TextUtils.isEmpty(code))
            EventBus.getDefault().post(new WXLoginEvent(code));
    }
}
