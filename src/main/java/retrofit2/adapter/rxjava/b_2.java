package retrofit2.adapter.rxjava;

import j.l;

import k.i_2;

final class b_2<T> implements k.c_2.b_2<T, l<T>> {
  private static final b_2<Object> d = new b_2<>();

  @SuppressWarnings("unchecked") // The operator holds no state, so one instance serves every type.
  static <R> b_2<R> b() {
    return (b_2<R>) d;
  }

  @Override
  public i_2<? super l<T>> call(final i_2<? super T> subscriber) {
    return new i_2<l<T>>(subscriber) {
      @Override public void a(Throwable throwable) {
        subscriber.a(throwable);
      }

      @Override public void b() {
        subscriber.b();
      }

      // Success passes only the body on. A failed status becomes an HttpException error, and the
      // stream does not complete.
      @Override public void c(l<T> response) {
        if (response.d()) {
          subscriber.c(response.a());
        } else {
          subscriber.a(new HttpException(response));
        }
      }
    };
  }
}
