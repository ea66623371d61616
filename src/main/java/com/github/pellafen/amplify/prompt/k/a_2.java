package com.github.pellafen.amplify.prompt.k;

/**
 * The presenter behind a b_2 view. No caller calls it yet, so it declares nothing.
 */
public interface a_2 {
}
