/*
 * Callbacks a view implements, each receiving a BaseSocketBean.
 */
package com.vallenia.activity.view;

import com.vallenia.bean.BaseSocketBean;

public interface MainView {
    void checkIsVerify(BaseSocketBean bodyMap);
    void bindDevice(BaseSocketBean bodyMap);
}
