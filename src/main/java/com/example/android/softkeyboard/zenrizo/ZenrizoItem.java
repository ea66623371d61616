/*
 * Carries one selectable panel entry as public url, name and index fields, with no behaviour.
 */
package com.example.android.softkeyboard.zenrizo;

public class ZenrizoItem {
    public int index;
    public String name;
    public String url;

    public ZenrizoItem(String url, String name, int index) {
        this.url = url;
        this.name = name;
        this.index = index;
    }
}
