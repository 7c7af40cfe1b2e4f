/*
 * Plain holder for one file's name, path, origin, time, size and three flags, with getters and
 * setters for most fields.
 */
package com.vallenia.bean;

public class FileInForBean {
    String name;
    String path;
    String origin;//来源：本App、微信、QQ、钉钉
    /**
     * Boxed Long, so getTime returns null until setTime is called, and unboxing it to long would
     * then throw.
     */
    Long time;
    long size;
    /**
     * Both ispwd and isgundong are public; ispwd also has a getter but no setter, and isgundong
     * has no accessor at all.
     */
    public boolean ispwd;
    /**
     * Selection state for list UI, changed only through setCheck.
     */
    boolean isCheck;
    public boolean isgundong;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isIspwd() {
        return ispwd;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
