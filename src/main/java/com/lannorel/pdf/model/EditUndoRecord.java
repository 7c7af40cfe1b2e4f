/*
 * Stores the values of one edit record: several long values, a z-order int, a flag and an
 * EditImageTaskTool.State, each with its own getter and setter. The class implements Serializable.
 * Nothing in it checks or links the values, so callers fill it through the six-argument
 * constructor or the setters and read the values back unchanged.
 */
package com.lannorel.pdf.model;

import com.lannorel.pdf.tools.task.EditImageTaskTool;

import java.io.Serializable;

public class EditUndoRecord implements Serializable {
    // pageObject
    private long Clone1;
    private int zOder;
    private long pageInstance;
    private long currentPageObject;
    private EditImageTaskTool.State state;
    private long flag;

    public long getClone1() {
        return Clone1;
    }

    public long getClone2() {
        return Clone2;
    }

    public long getCurrentPageObject() {
        return currentPageObject;
    }

    public long getFlag() {
        return flag;
    }

    /**
     * Clone2 is set only through setClone2. The six-argument constructor leaves it at 0, and
     * toString does not print it.
     */
    private long Clone2;

    public long getPageInstance() {
        return pageInstance;
    }

    public EditImageTaskTool.State getState() {
        return state;
    }

    public int getzOder() {
        return zOder;
    }

    public void setClone1(long clone1) {
        Clone1 = clone1;
    }

    public void setClone2(long clone2) {
        Clone2 = clone2;
    }

    public void setCurrentPageObject(long currentPageObject) {
        this.currentPageObject = currentPageObject;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setPageInstance(long pageInstance) {
        this.pageInstance = pageInstance;
    }

    public void setState(EditImageTaskTool.State state) {
        this.state = state;
    }

    public void setzOder(int zOder) {
        this.zOder = zOder;
    }

    /**
     * Leaves every field at its default, 0 for the numbers and null for state, so each value has
     * to come from a setter.
     */
    public EditUndoRecord() {
    }

    @Override
    public String toString() {
        // The output prints Clone1 under the label pageObject and starts with RedoUndo instead of
        // the class name.
        return "RedoUndo{" +
                "pageObject=" + Clone1 +
                ", zOder=" + zOder +
                ", pageInstance=" + pageInstance +
                ", currentPageObject=" + currentPageObject +
                ", state=" + state +
                ", flag=" + flag +
                '}';
    }

    public EditUndoRecord(long clone1, int zOder, long pageInstance, long currentPageObject, EditImageTaskTool.State state, long flag) {
        Clone1 = clone1;
        this.zOder = zOder;
        this.pageInstance = pageInstance;
        this.currentPageObject = currentPageObject;
        this.state = state;
        this.flag = flag;
    }
}
