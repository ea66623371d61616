package retrofit2.adapter.rxjava;

import retrofit2.Response;

/**
 * Either an HTTP response or the error raised while making the request.
 */
public final class ResponseOrError<T> {
  /** Create an instance which represents an HTTP response. */
  public static <T> ResponseOrError<T> response(Response<T> response) {
    // Each factory passes exactly one non-null value to the constructor. Null input throws
    // immediately.
    if (response == null) {
      throw new NullPointerException("response == null");
    }
    return new ResponseOrError<>(response, null);
  }

  /** Create an instance which represents an error. */
  public static <T> ResponseOrError<T> error(Throwable error) {
    // Same rule as response(): a null fails at once with a NullPointerException naming the
    // argument.
    if (error == null) {
      throw new NullPointerException("error == null");
    }
    return new ResponseOrError<>(null, error);
  }


  /**
   * Private, so the two factories are the only way to create an instance.
   */
  private ResponseOrError(Response<T> response, Throwable error) {
  }
}
