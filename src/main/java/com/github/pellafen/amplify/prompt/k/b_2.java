package com.github.pellafen.amplify.prompt.k;

/**
 * The view contract handed to the a_2 presenter.
 */
public interface b_2 {

    void a(boolean visible);

    boolean b();

    void c();

    void d(boolean locked);

    void e();

    void f(boolean ratingEnabled);

    a_2 getPresenter();

}
