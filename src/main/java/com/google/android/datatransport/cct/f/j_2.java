package com.google.android.datatransport.cct.f;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class j_2 {

  public abstract List<m> c();

  public static j_2 a(List<m> events) {
    return new d_2(events);
  }

  /**
   * Builds the encoder that b_2.a configures; the flag passed to h is set to true.
   */
  public static com.google.firebase.encoders.a_2 b() {
    com.google.firebase.encoders.h.d_2 builder = new com.google.firebase.encoders.h.d_2();
    builder.g(b_2.a);
    builder.h(true);

    return builder.f();
  }
}
