package retrofit2.adapter.rxjava;

import retrofit2.Response;

/**
 * Either an HTTP response or the error raised while making the request.
 */
public final class c_2<T> {
  /** Create an instance which represents an HTTP response. */
  public static <T> c_2<T> b(Response<T> response) {
    // Each factory passes exactly one non-null value to the constructor. Null input throws
    // immediately.
    if (response == null) {
      throw new NullPointerException("response == null");
    }
    return new c_2<>(response, null);
  }

  /** Create an instance which represents an error. */
  public static <T> c_2<T> a(Throwable error) {
    if (error == null) {
      throw new NullPointerException("error == null");
    }
    return new c_2<>(null, error);
  }


  private c_2(Response<T> response, Throwable error) {
  }
}
