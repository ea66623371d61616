package com.example.android.softkeyboard.zenrizo;

/**
 * Plain holder of a URL, a name and a position index.
 */
public class ZenrizoItem {
    public int index;
    public String name;
    public String url;

    public ZenrizoItem(String str, String str2, int i) {
        this.url = str;
        this.name = str2;
        this.index = i;
    }
}
