// Stand-in for QQ's open SDK (com.tencent.tauth), not served by any registry:
// only the members this app calls. The app keeps the instance and calls nothing on it.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    private Tencent() {
    }

    /** appId: the app's QQ id; authority: its FileProvider's authority for shared files. */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent();
    }
}
