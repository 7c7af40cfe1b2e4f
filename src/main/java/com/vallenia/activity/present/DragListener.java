/*
 * Listener with three callbacks: drag state, delete state and clearView.
 */
package com.vallenia.activity.present;

public interface DragListener {
    void dragState(boolean start);
    void deleteState(boolean delete);
    void clearView();
}
