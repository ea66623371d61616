package com.github.pellafen.amplify.prompt.k;

/**
 * A message made of a title and one more string.
 */
public interface f_2 {

    String a();

    String getTitle();

}
