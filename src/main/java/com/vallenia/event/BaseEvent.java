/*
 * Empty class with no fields or methods; it only names a type.
 */
package com.vallenia.event;

public class BaseEvent {
}
