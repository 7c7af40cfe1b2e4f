// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), not served by
// any registry: only the members this app calls.
package com.android.dingtalk.share.ddsharemodule.message;

public class BaseResp {
    /** 0: done, -2: cancelled by the user, other: failed. */
    public int mErrCode;
    public String mErrStr;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
