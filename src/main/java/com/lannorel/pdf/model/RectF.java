/*
 * Adds the Serializable marker to android.graphics.RectF and nothing else.
 */
package com.lannorel.pdf.model;

import java.io.Serializable;

public class RectF extends android.graphics.RectF implements Serializable {
}
