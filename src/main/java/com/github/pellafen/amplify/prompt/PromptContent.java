/*
 * Declares a title getter plus three more string accessors for implementers.
 */
package com.github.pellafen.amplify.prompt;

public interface PromptContent {

    String a();

    String b();

    String c();

    String getTitle();

}
