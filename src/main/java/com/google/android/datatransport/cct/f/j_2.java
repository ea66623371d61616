package com.google.android.datatransport.cct.f;

import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

@AutoValue
public abstract class j_2 {

  public abstract List<LogRequest> c();

  public static j_2 a(List<LogRequest> events) {
    return new d_2(events);
  }

  /**
   * Builds the encoder that b_2.a configures; the flag passed to ignoreNullValues is set to true.
   */
  public static DataEncoder b() {
    JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
    builder.configureWith(b_2.a);
    builder.ignoreNullValues(true);

    return builder.build();
  }
}
