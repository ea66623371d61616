package retrofit2.adapter.rxjava;

import retrofit2.Response;

import java.lang.reflect.Type;

import rx.Scheduler;
import rx.Subscription;

final class a_2 {

	static retrofit2.CallAdapter<Object, rx.Completable> a(Scheduler scheduler) {
		return new a_3(scheduler);
	}

	static class a_3 implements retrofit2.CallAdapter<Object, rx.Completable> {

		private final Scheduler a;

		a_3(Scheduler scheduler) {
			this.a = scheduler;
		}

		@Override
		public Type responseType() {
			// Only completion or error is emitted, so no body type is reported.
			return Void.class;
		}

		@Override
		public rx.Completable adapt(retrofit2.Call<Object> call) {
			rx.Completable observable = rx.Completable.create(new b_2(call));
			// With a null scheduler the observable is returned unscheduled.
			if (a != null) {
				return observable.subscribeOn(a);
			}
			return observable;
		}
	}

	private static final class b_2 implements rx.Completable.OnSubscribe {
		private final retrofit2.Call<?> d;

		b_2(retrofit2.Call<?> originalCall) {
			this.d = originalCall;
		}

		@Override public void call(final rx.CompletableSubscriber subscriber) {
			// Clone the call for each new subscriber.
			final retrofit2.Call<?> call = d.clone();

			// Cancel the call once the subscriber unsubscribes.
			final Subscription requestArbiter = rx.subscriptions.Subscriptions.create(
					new rx.functions.Action0() {
						@Override public void call() {
							call.cancel();
						}
					});
			// The arbiter is registered before the blocking call, so unsubscribing during it
			// cancels the request.
			subscriber.onSubscribe(requestArbiter);

			try {
				Response<?> response = call.execute();
				// Once unsubscribed, neither a result nor an error is delivered.
				if (!requestArbiter.isUnsubscribed()) {
					// A successful response completes with no value. Any other response becomes
					// HttpException.
					if (response.isSuccessful()) {
						subscriber.onCompleted();
					} else {
						subscriber.onError(new HttpException(response));
					}
				}
			} catch (Throwable t) {
				rx.exceptions.Exceptions.throwIfFatal(t);
				if (!requestArbiter.isUnsubscribed()) {
					subscriber.onError(t);
				}
			}
		}
	}

}
