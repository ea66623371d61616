package com.google.android.datatransport.cct.f;

import com.google.android.datatransport.cct.internal.LogRequest;

import java.util.List;

/**
 * The value class AutoValue would generate for j_2: equal when the requests are.
 */
final class d_2 extends j_2 {

  private final List<LogRequest> logRequests;

  d_2(List<LogRequest> logRequests) {
    if (logRequests == null) {
      throw new NullPointerException("Null logRequests");
    }
    this.logRequests = logRequests;
  }

  @Override
  public List<LogRequest> c() {
    return logRequests;
  }

  @Override
  public boolean equals(Object o) {
    return o == this || o instanceof j_2 && logRequests.equals(((j_2) o).c());
  }

  @Override
  public int hashCode() {
    return 1000003 ^ logRequests.hashCode();
  }

  @Override
  public String toString() {
    return "j_2{logRequests=" + logRequests + "}";
  }
}
