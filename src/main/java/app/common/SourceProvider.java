/*
 * Declares one lookup from an SDK name to the Source heartbeat kind that is due.
 */
package app.common;

/**
 * Tells which kind of heartbeat, if any, is due for an SDK.
 */
public interface SourceProvider {
    /** The heartbeat to send. */
    enum Source { NONE, SDK, GLOBAL, COMBINED }

    Source resolveSource(String sdkName);
}
