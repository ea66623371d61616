package com.github.pellafen.amplify.prompt.k;

/**
 * Accepts prompt content and registers a d_2 listener.
 */
public interface e_2 {
    void a(c_2 promptContent);

    void b(d_2 promptListener);

}
