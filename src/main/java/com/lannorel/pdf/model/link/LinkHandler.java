/*
 * Callback with one method that receives a LinkTapEvent to act on.
 */
package com.lannorel.pdf.model.link;

public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent linkTapEvent);
}
