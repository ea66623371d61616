package com.github.pellafen.amplify.prompt.k;

/**
 * Two callbacks taking no arguments, fired by the prompt.
 */
public interface d_2 {

    void a();

    void b();

}
