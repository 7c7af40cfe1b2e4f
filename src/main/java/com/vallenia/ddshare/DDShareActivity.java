/*
 * Receives DingTalk share SDK callbacks: onCreate hands the launching intent to the SDK, which
 * then calls onReq or onResp. onResp shows a toast for the result and finishes the activity. A
 * successful authorization response stores its code, and onDestroy then posts that code on the
 * default EventBus as a WXLoginEvent.
 */
package com.vallenia.ddshare;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.vallenia.event.WXLoginEvent;
import com.vallenia.utils.MyLogUtils;
import com.vallenia.utils.MyToastUtils;

import org.greenrobot.eventbus.EventBus;

public class DDShareActivity extends AppCompatActivity implements IDDAPIEventHandler {

    ImageView back;
    TextView hint;

    //IDDShareApi接口代表钉钉的API对象，提供了分享文字、图片、链接等功能，
    // 支持分享组件代码集成和分享到工作通知界面
    private IDDShareApi mIDDShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If creating the API or handling the intent throws, the stack trace is printed and no
            // callback runs.
            mIDDShareApi = DDShareApiFactory.createDDShareApi(this, "YOUR_DINGTALK_APP_KEY", true);
            // 处理 intent
            mIDDShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stays empty unless an authorization succeeds; onDestroy posts only when it is non-empty.
     */
    String code = "";


    @Override
    public void onReq(BaseReq baseReq) {
        MyLogUtils.testLog("errorCode==========>" + baseReq.getType());

    }

    @Override
    public void onResp(BaseResp baseResp) {

        int errorCode = baseResp.mErrCode;

        final String returnMsg = baseResp.mErrStr;
//关闭当前页面，弹出toast
        // 100：授权登录的响应
        if (baseResp.getType() == 100 && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp2 = (SendAuth.Resp) baseResp;

            switch (errorCode) {
                case 0: // 成功

                    MyToastUtils.showToast("授权成功");
                    // Kept for onDestroy instead of being posted here, so the event goes out once
                    // finish() has torn the activity down.
                    code = resp2.code;
                    break;
                case -2: // 用户取消

                    MyToastUtils.showToast("授权取消");
                    break;
                default:

                    MyToastUtils.showToast("授权异常");
                    break;
            }
            finish();
        } else {
            switch (errorCode) {
                case 0: // 成功
                    MyToastUtils.showToast("分享成功");
                    break;
                case -2: // 用户取消
                    MyToastUtils.showToast("分享取消");
                    break;
                default:
                    // Any code other than 0 or -2, for example -1, lands here, and the SDK's error
                    // text is appended to the toast.
                    MyToastUtils.showToast("分享失败" + baseResp.mErrStr);
                    break;
            }
            finish();

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(code))


            EventBus.getDefault().post(new WXLoginEvent(code));

    }
}
