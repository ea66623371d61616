package com.github.pellafen.amplify.prompt;

/**
 * The view contract handed to its PromptPresenter.
 */
public interface PromptView {

    void a(boolean visible);

    boolean b();

    void c();

    void d(boolean locked);

    void e();

    void f(boolean ratingEnabled);

    PromptPresenter getPresenter();

}
