/*
 * Wraps an Observable call adapter so each call comes back as an RxJava Single, keeping the
 * wrapped adapter's response type.
 */
package retrofit2.adapter.rxjava;

import java.lang.reflect.Type;

import rx.Single;

final class SingleHelper {

	static retrofit2.CallAdapter<Object, Single<?>> makeSingle(
			retrofit2.CallAdapter<Object, rx.Observable<?>> wrapped) {
		return new retrofit2.CallAdapter<Object, Single<?>>() {

			@Override
			public Type responseType() {
				return wrapped.responseType();
			}

			@Override
			public Single<?> adapt(retrofit2.Call<Object> call) {
				rx.Observable<?> observable = wrapped.adapt(call);
				// toSingle signals an error unless the observable emits exactly one item.
				return observable.toSingle();
			}
		};
	}
}
