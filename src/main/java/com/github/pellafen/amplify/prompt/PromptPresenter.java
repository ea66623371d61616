package com.github.pellafen.amplify.prompt;

/**
 * The presenter behind a PromptView. No caller calls it yet, so it declares nothing.
 */
public interface PromptPresenter {
}
