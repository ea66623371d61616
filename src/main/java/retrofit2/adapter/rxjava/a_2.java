package retrofit2.adapter.rxjava;

import j.l;

import java.lang.reflect.Type;

import k.f_2;
import k.j_2;

final class a_2 {

	static j.c_2<k.a_2> a(f_2 scheduler) {
		return new a_3(scheduler);
	}

	static class a_3 implements j.c_2<k.a_2> {

		private final f_2 a;

		a_3(f_2 scheduler) {
			this.a = scheduler;
		}

		@Override
		public Type a() {
			// Only completion or error is emitted, so no body type is reported.
			return Void.class;
		}

		@Override
		public k.a_2 b(j.b_2 call) {
			k.a_2 observable = k.a_2.a(new b_2(call));
			// With a null scheduler the observable is returned unscheduled.
			if (a != null) {
				return observable.d(a);
			}
			return observable;
		}
	}

	private static final class b_2 implements k.a_2.d_2 {
		private final j.b_2 d;

		b_2(j.b_2 originalCall) {
			this.d = originalCall;
		}

		@Override public void call(final k.a_2.e_2 subscriber) {
			// Clone the call for each new subscriber.
			final j.b_2 call = d.clone();

			// Cancel the call once the subscriber unsubscribes.
			final j_2 requestArbiter = k.r.e_2.a(
					new k.l.a_2() {
						@Override public void call() {
							call.cancel();
						}
					});
			// The arbiter is registered before the blocking call, so unsubscribing during it
			// cancels the request.
			subscriber.c(requestArbiter);

			try {
				l response = call.c();
				// Once unsubscribed, neither a result nor an error is delivered.
				if (!requestArbiter.d()) {
					// A successful response completes with no value. Any other response becomes
					// HttpException.
					if (response.d()) {
						subscriber.b();
					} else {
						subscriber.a(new HttpException(response));
					}
				}
			} catch (Throwable t) {
				rx.exceptions.Exceptions.d(t);
				if (!requestArbiter.d()) {
					subscriber.a(t);
				}
			}
		}
	}

}
