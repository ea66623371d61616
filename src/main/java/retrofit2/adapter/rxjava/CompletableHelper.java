/*
 * Adapts a Retrofit call into an RxJava 1 Completable that completes on a successful HTTP response
 * and errors otherwise. createCallAdapter builds the adapter. Each subscription runs a fresh clone
 * of the call synchronously, on the given scheduler when there is one, and unsubscribing cancels
 * that clone.
 */
package retrofit2.adapter.rxjava;

import retrofit2.Response;

import java.lang.reflect.Type;

import rx.Scheduler;
import rx.Subscription;

final class CompletableHelper {

	static retrofit2.CallAdapter<Object, rx.Completable> createCallAdapter(Scheduler scheduler) {
		return new CompletableCallAdapter(scheduler);
	}

	static class CompletableCallAdapter implements retrofit2.CallAdapter<Object, rx.Completable> {

		private final Scheduler scheduler;

		CompletableCallAdapter(Scheduler scheduler) {
			this.scheduler = scheduler;
		}

		@Override
		public Type responseType() {
			// With Void as the response type, no body value is passed on; the subscriber only sees
			// success or failure.
			return Void.class;
		}

		@Override
		public rx.Completable adapt(retrofit2.Call<Object> call) {
			rx.Completable observable = rx.Completable.create(new CompletableCallOnSubscribe(call));
			// With no scheduler, execute() blocks the thread that subscribes.
			if (scheduler != null) {
				return observable.subscribeOn(scheduler);
			}
			return observable;
		}
	}

	private static final class CompletableCallOnSubscribe implements rx.Completable.OnSubscribe {
		private final retrofit2.Call<?> originalCall;

		CompletableCallOnSubscribe(retrofit2.Call<?> originalCall) {
			this.originalCall = originalCall;
		}

		@Override public void call(final rx.CompletableSubscriber subscriber) {
			// Clone the call for each new subscriber.
			final retrofit2.Call<?> call = originalCall.clone();

			// Cancel the call once the subscriber unsubscribes.
			final Subscription requestArbiter = rx.subscriptions.Subscriptions.create(
					new rx.functions.Action0() {
						@Override public void call() {
							call.cancel();
						}
					});
			// The cancel action is handed over before executing, so unsubscribing during the
			// blocking call can cancel it.
			subscriber.onSubscribe(requestArbiter);

			try {
				Response<?> response = call.execute();
				// A subscriber that left while the call ran receives no terminal event.
				if (!requestArbiter.isUnsubscribed()) {
					if (response.isSuccessful()) {
						subscriber.onCompleted();
					} else {
						subscriber.onError(new HttpException(response));
					}
				}
			} catch (Throwable t) {
				// Fatal errors are rethrown here rather than sent to onError.
				rx.exceptions.Exceptions.throwIfFatal(t);
				if (!requestArbiter.isUnsubscribed()) {
					subscriber.onError(t);
				}
			}
		}
	}

}
