/*
 * Shared by task tools; clean clears state kept after tasks.
 */
package com.lannorel.pdf.tools.task;

public interface TaskDeal {
    void clean();//任务处理完之后的数据清理
}
