/*
 * Empty placeholder class with no fields or behaviour.
 */
package com.lannorel.pdf.view.otherview.popupwindow.fontcontrol;

public class FontControlView {

}
