// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry:
// only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Applied to every SmartRefreshLayout when it is created. */
public interface DefaultRefreshInitializer {
    void initialize(Context context, RefreshLayout layout);
}
