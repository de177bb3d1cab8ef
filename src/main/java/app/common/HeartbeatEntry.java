/*
 * Holds one user agent's heartbeat days. HeartbeatStorage.getAllHeartbeats builds it with the days
 * already sorted.
 */
package app.common;

import java.util.List;

/**
 * The days on which heartbeats were stored for one user agent.
 */
public final class HeartbeatEntry {
    private final String agent;
    /**
     * Days as yyyy-MM-dd strings, kept as given and not copied.
     */
    private final List<String> dates;

    HeartbeatEntry(String agent, List<String> dates) {
        this.agent = agent;
        this.dates = dates;
    }

    public String getAgent() {
        return this.agent;
    }

    public List<String> getDates() {
        return this.dates;
    }
}
