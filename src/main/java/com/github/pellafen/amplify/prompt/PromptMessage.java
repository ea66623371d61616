/*
 * Declares a title getter and one further string accessor for implementers.
 */
package com.github.pellafen.amplify.prompt;

public interface PromptMessage {

    String a();

    String getTitle();

}
