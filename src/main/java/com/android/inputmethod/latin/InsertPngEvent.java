/*
 * Event type with no fields or behaviour, created with no arguments.
 */
package com.android.inputmethod.latin;

public class InsertPngEvent {
    public InsertPngEvent() {
    }
}
