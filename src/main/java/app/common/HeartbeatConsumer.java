package app.common;

/**
 * Marks a component that wants heartbeats to be recorded.
 */
public interface HeartbeatConsumer {
}
