// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), not served by
// any registry: only the members this app calls.
package com.android.dingtalk.share.ddsharemodule.message;

public class SendAuth {
    private SendAuth() {
    }

    /** The answer to a sign-in request: code is the authorisation code. */
    public static class Resp extends BaseResp {
        public static final int TYPE = 100;
        public String code;

        public Resp() {
            super(TYPE);
        }
    }
}
