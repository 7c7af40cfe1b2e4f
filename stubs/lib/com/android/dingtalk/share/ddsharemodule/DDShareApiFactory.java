// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), not served by
// any registry: only the members this app calls.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

public class DDShareApiFactory {
    private DDShareApiFactory() {
    }

    /**
     * This stub ignores context, appId and checkSignature and returns an API that only decodes the
     * intent's extras for the handler; the SDK's API also registers with and sends requests to the
     * DingTalk app.
     */
    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return (intent, handler) -> {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null) return false;
            if (extras.containsKey("dd_resp_type")) {
                int type = extras.getInt("dd_resp_type");
                BaseResp resp;
                if (type == SendAuth.Resp.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = extras.getString("dd_resp_code");
                    resp = auth;
                } else {
                    resp = new BaseResp(type);
                }
                resp.mErrCode = extras.getInt("dd_resp_errcode");
                resp.mErrStr = extras.getString("dd_resp_errstr");
                handler.onResp(resp);
                return true;
            }
            if (extras.containsKey("dd_req_type")) {
                handler.onReq(new BaseReq(extras.getInt("dd_req_type")));
                return true;
            }
            return false;
        };
    }
}
