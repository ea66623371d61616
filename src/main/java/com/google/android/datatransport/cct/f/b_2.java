package com.google.android.datatransport.cct.f;

import com.google.android.datatransport.cct.internal.AutoBatchedLogRequestEncoder;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;

/**
 * Holds the encoder configuration for j_2.
 */
final class b_2 {

  private b_2() {
  }

  /**
   * The library's configuration for its log requests, plus j_2 (and its d_2 values, as encoders
   * are looked up by exact class) written as the library writes a batch: one "logRequest" field.
   */
  static final Configurator a = config -> {
    AutoBatchedLogRequestEncoder.CONFIG.configure(config);
    ObjectEncoder<j_2> batch = (request, context) ->
        context.add(FieldDescriptor.of("logRequest"), request.c());
    config.registerEncoder(j_2.class, batch);
    config.registerEncoder(d_2.class, batch);
  };
}
