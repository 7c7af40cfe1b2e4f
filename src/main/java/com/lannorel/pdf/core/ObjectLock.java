/*
 * Empty class whose Class object serves as the shared monitor that font enumeration code
 * synchronises on.
 */
package com.lannorel.pdf.core;

public class ObjectLock {}
