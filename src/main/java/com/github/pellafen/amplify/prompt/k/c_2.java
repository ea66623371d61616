package com.github.pellafen.amplify.prompt.k;

/**
 * Supplies the title and three more strings for a prompt.
 */
public interface c_2 {

    String a();

    String b();

    String c();

    String getTitle();

}
