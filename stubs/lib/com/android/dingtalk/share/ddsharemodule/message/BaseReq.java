// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), not served by
// any registry: only the members this app calls.
package com.android.dingtalk.share.ddsharemodule.message;

public class BaseReq {
    private final int type;

    public BaseReq(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
