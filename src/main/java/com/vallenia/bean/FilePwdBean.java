/*
 * Pairs a File with the isPwd flag; the values start as null and false until set.
 */
package com.vallenia.bean;

import java.io.File;

public class FilePwdBean {
    boolean isPwd;
    File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isPwd() {
        return isPwd;
    }

    public void setPwd(boolean pwd) {
        isPwd = pwd;
    }

}
