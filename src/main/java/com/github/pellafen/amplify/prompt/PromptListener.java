/*
 * Declares two void, no-argument callback methods that implementers must provide.
 */
package com.github.pellafen.amplify.prompt;

public interface PromptListener {

    void a();

    void b();

}
