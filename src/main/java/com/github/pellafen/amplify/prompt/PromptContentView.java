package com.github.pellafen.amplify.prompt;

/**
 * Accepts prompt content and registers a PromptListener.
 */
public interface PromptContentView {
    void setPromptContent(PromptContent promptContent);

    void addPromptListener(PromptListener promptListener);

}
