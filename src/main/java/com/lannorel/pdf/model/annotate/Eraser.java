/*
 * Empty class with no fields or methods of its own.
 */
package com.lannorel.pdf.model.annotate;

public class Eraser {
}
