package com.github.pellafen.amplify.prompt;

/**
 * Receives one PromptMessage to present.
 */
public interface PromptMessageView {
    void setMessage(PromptMessage message);
}
