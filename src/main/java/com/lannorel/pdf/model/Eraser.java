/*
 * Empty class with no fields or methods; only its type is used.
 */
package com.lannorel.pdf.model;

public class Eraser {
}
