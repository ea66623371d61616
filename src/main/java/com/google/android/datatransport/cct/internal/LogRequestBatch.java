/*
 * Abstract value type for a list of log requests, with a factory and the JSON encoder that writes
 * it.
 */
package com.google.android.datatransport.cct.internal;

import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

@AutoValue
public abstract class LogRequestBatch {

  public abstract List<LogRequest> getLogRequests();

  public static LogRequestBatch create(List<LogRequest> events) {
    // A null list makes the constructor throw NullPointerException.
    return new AutoValue_LogRequestBatch(events);
  }

  /**
   * Builds the encoder that AutoLogRequestBatchEncoder.CONFIG configures; the flag passed to
   * ignoreNullValues is set to true.
   */
  public static DataEncoder createDataEncoder() {
    JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
    builder.configureWith(AutoLogRequestBatchEncoder.CONFIG);
    // ignoreNullValues(true) leaves null fields out of the JSON instead of writing them as null.
    builder.ignoreNullValues(true);

    return builder.build();
  }
}
