/*
 * Source of the stored heartbeats as one converted payload.
 */
package app.common;

/**
 * Hands out the stored heartbeats as one encoded payload.
 */
public interface HeartbeatPayloadProvider {
    ConvertedValue getPayload();
}
