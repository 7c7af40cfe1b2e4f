// Stand-in for the DingTalk share SDK (com.android.dingtalk.share.ddsharemodule), not served by
// any registry: only the members this app calls.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

public interface IDDShareApi {
    /**
     * Hands the answer DingTalk sent in the intent to the handler. Extras: a response has
     * int dd_resp_type, int dd_resp_errcode, String dd_resp_errstr and, for sign-in (type 100),
     * String dd_resp_code; a request has int dd_req_type.
     * @return false when the intent carries neither
     */
    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}
