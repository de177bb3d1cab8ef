/*
 * Supplies the user agent string that each heartbeat records, through one getter.
 */
package app.common;

/**
 * Gives the user agent string recorded with each heartbeat.
 */
public interface UserAgentSource {
    String getUserAgent();
}
