package com.google.android.datatransport.cct.internal;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;

/**
 * Holds the encoder configuration for LogRequestBatch.
 */
final class AutoLogRequestBatchEncoder {

  /**
   * Only CONFIG is used, so this class is never instantiated.
   */
  private AutoLogRequestBatchEncoder() {
  }

  /**
   * The library's configuration for its log requests, plus LogRequestBatch (and its
   * AutoValue_LogRequestBatch values, as encoders are looked up by exact class) written as the
   * library writes a batch: one "logRequest" field.
   */
  static final Configurator CONFIG = config -> {
    // Runs first so that LogRequest and the types inside it have encoders when a batch writes its
    // list.
    AutoBatchedLogRequestEncoder.CONFIG.configure(config);
    ObjectEncoder<LogRequestBatch> batch = (request, context) ->
        context.add(FieldDescriptor.of("logRequest"), request.getLogRequests());
    config.registerEncoder(LogRequestBatch.class, batch);
    config.registerEncoder(AutoValue_LogRequestBatch.class, batch);
  };
}
