package io.bytes;

/**
 * The deadline a Sink or Source gives its operations. None of the callers here sets one.
 */
public class Timeout {
}
