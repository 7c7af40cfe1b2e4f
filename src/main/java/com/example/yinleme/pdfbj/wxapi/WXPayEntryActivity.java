/*
 * Shows a pay-result screen and handles the WeChat SDK's reply to a payment. onStart takes the
 * shared IWXAPI from mApp and passes it the launching intent, onNewIntent does the same for later
 * ones, and the SDK then calls onResp. Only responses of type 5 are acted on. A zero errCode sets
 * App.isVip and posts OpenVipEvent, OrderRecordEvent, MainEvent and MyEvent, built from the goods
 * and amount held in App's static fields; -2 and other codes only show a toast. Each handled reply
 * finishes the screen, and onDestroy then resets App.payMoney to zero.
 */
package com.example.yinleme.pdfbj.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.yinleme.pdfbj.R;
import com.vallenia.App;
import com.vallenia.base.BaseActivity;
import com.vallenia.base.BasePresent;
import com.vallenia.event.MainEvent;
import com.vallenia.event.MyEvent;
import com.vallenia.event.OpenVipEvent;
import com.vallenia.event.OrderRecordEvent;
import com.vallenia.utils.MyToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity<BasePresent> implements IWXAPIEventHandler {

    private IWXAPI api;
    private int StatusCode = -3;
    ImageView pay_result_back;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        pay_result_back = findViewById(R.id.pay_result_back);
        pay_result_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        api = mApp.getMsgApi();
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        //如果是支付结果回调
        if (resp.getType() != 5) {
            // Responses of any other type are ignored and leave the screen open until the back
            // image is tapped.
            return;
        }

        // Records the raw SDK code, replacing the initial -3 once a type 5 reply arrives.
        StatusCode = resp.errCode;
        if (resp.errCode == 0) {
            //支付成功
            MyToastUtils.showToast("支付成功");

            App.isVip = "1";
            EventBus.getDefault().post(new OpenVipEvent("exit"));
            EventBus.getDefault().post(new OrderRecordEvent("pay"));
            // App.payMoney is read here, before onDestroy zeroes it; for example, a BigDecimal of
            // 9.90 is sent as the string "9.90".
            EventBus.getDefault().post(new MainEvent("updata",
                    App.payMoney.toString(), "wx",
                    App.goodsId, App.goodsName, App.goodsNumber));
            EventBus.getDefault().post(new MyEvent("pay",App.goodsName));

        } else if (resp.errCode == -2) {
            MyToastUtils.showToast("取消支付");
        } else {
            MyToastUtils.showToast("支付失败!");
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whatever the payment outcome, so any reader of App.payMoney after this screen
        // closes sees 0.
        App.payMoney = new BigDecimal(0);
    }

    // 屏蔽所有按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key-down event, so none of them reaches the default
        // Activity handling.
        return true;
    }

}
