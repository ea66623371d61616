package retrofit2.adapter.rxjava;

import java.lang.reflect.Type;

import k.g_2;

final class e_2 {

	static j.c_2<g_2<?>> a(
			j.c_2<k.c_2<?>> wrapped) {
		return new j.c_2<g_2<?>>() {

			@Override
			public Type a() {
				// The wrapped adapter's response type is reported unchanged. Only the returned
				// object is converted.
				return wrapped.a();
			}

			@Override
			public <R> g_2<?> b(j.b_2<R> call) {
				k.c_2<?> observable = wrapped.b(call);
				return observable.v();
			}
		};
	}
}
