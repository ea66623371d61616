/*
 * RxJava 1 operator that turns a stream of Retrofit responses into their bodies and ends the
 * stream with an HttpException for any non-2xx response. A single shared instance serves every
 * type.
 */
package retrofit2.adapter.rxjava;

import retrofit2.Response;

import rx.Subscriber;

final class OperatorMapResponseToBodyOrError<T> implements rx.Observable.Operator<T, Response<T>> {
  private static final OperatorMapResponseToBodyOrError<Object> INSTANCE = new OperatorMapResponseToBodyOrError<>();

  @SuppressWarnings("unchecked") // The operator holds no state, so one instance serves every type.
  static <R> OperatorMapResponseToBodyOrError<R> instance() {
    return (OperatorMapResponseToBodyOrError<R>) INSTANCE;
  }

  @Override
  public Subscriber<? super Response<T>> call(final Subscriber<? super T> subscriber) {
    // Passing the child to the Subscriber constructor shares its subscription, so an unsubscribe
    // downstream reaches upstream.
    return new Subscriber<Response<T>>(subscriber) {
      @Override public void onError(Throwable throwable) {
        subscriber.onError(throwable);
      }

      @Override public void onCompleted() {
        subscriber.onCompleted();
      }

      @Override public void onNext(Response<T> response) {
        // isSuccessful covers codes 200 through 299; any other code ends the stream with
        // HttpException.
        if (response.isSuccessful()) {
          subscriber.onNext(response.body());
        } else {
          subscriber.onError(new HttpException(response));
        }
      }
    };
  }
}
