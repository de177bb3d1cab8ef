package app.common;

/**
 * Status that StatusListener.onStatus passes along.
 */
public class StatusInfo {
}
