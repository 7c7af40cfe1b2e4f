/*
 * Presenter extending BasePresent. It keeps the MainView given to its constructor and exposes the
 * checkIsVerify, bindDecice, getUpDataInfor and upCrash entry points.
 */
package com.vallenia.activity.present;

import com.vallenia.activity.view.MainView;
import com.vallenia.base.BasePresent;

import java.io.File;

public class MainPresent extends BasePresent {
    /**
     * The view passed to the constructor. It is package-visible and not final.
     */
    MainView mainView;

    public MainPresent(MainView mainView) {
        this.mainView = mainView;
    }

    public void checkIsVerify() {

    }

    public void bindDecice(String imeil) {

    }

    public void getUpDataInfor() {

    }

    public void upCrash(String fileClass, String codeFileName, String content, String os_ver, String app_ver, File file) {

    }
}
