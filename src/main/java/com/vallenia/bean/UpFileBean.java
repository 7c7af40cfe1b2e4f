/*
 * Empty class with no fields or methods; it only names a type.
 */
package com.vallenia.bean;

public class UpFileBean {
}
