package com.github.pellafen.amplify.prompt.k;

/**
 * Receives one f_2 message to present.
 */
public interface g_2 {
    void a(f_2 message);
}
