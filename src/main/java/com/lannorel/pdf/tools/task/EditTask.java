package com.lannorel.pdf.tools.task;

/**
 * 输入法输入的编辑任务(编辑文字、文字批注)
 */
public abstract class EditTask {

    //插入文字
    public abstract void paraInsertChar(String text);

    //换行
    public abstract void paraNewLineChar();

    //删除光标前一个字
    public abstract void paraDeleteChar();

    //删除光标前 range 个字
    public abstract void deleteRangeTextNew(int range);

    //用 text 替换光标前 range 个正在组合的字
    public abstract void replaceComposingTextNew(int range, String text);
}
