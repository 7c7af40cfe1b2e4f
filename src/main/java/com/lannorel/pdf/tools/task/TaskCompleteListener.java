/*
 * Receives task results; hasNext false marks the final call.
 */
package com.lannorel.pdf.tools.task;

public interface TaskCompleteListener<T> {
    void onCompleted(T text, boolean hasNext);
}
