/*
 * Immutable batch of log requests: the constructor rejects null, and equality and hash follow the
 * list's own.
 */
package com.google.android.datatransport.cct.internal;

import java.util.List;

/**
 * The value class AutoValue would generate for LogRequestBatch: equal when the requests are.
 */
final class AutoValue_LogRequestBatch extends LogRequestBatch {

  private final List<LogRequest> logRequests;

  AutoValue_LogRequestBatch(List<LogRequest> logRequests) {
    // Checked here so equals, hashCode and toString never meet a null list.
    if (logRequests == null) {
      throw new NullPointerException("Null logRequests");
    }
    this.logRequests = logRequests;
  }

  @Override
  public List<LogRequest> getLogRequests() {
    return logRequests;
  }

  @Override
  public boolean equals(Object o) {
    // Tests against LogRequestBatch, not this class, so any subclass holding an equal list
    // compares equal.
    return o == this
        || o instanceof LogRequestBatch && logRequests.equals(((LogRequestBatch) o).getLogRequests());
  }

  @Override
  public int hashCode() {
    return 1000003 ^ logRequests.hashCode();
  }

  @Override
  public String toString() {
    return "LogRequestBatch{logRequests=" + logRequests + "}";
  }
}
