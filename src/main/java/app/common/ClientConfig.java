/*
 * Holds its own copy of the batch entries, so later changes to the caller's list do not show here.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Client settings: the batch entries to dispatch.
 */
public final class ClientConfig {
    private final List<BatchEntry> entries;

    public ClientConfig(List<BatchEntry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public List<BatchEntry> getEntries() {
        return this.entries;
    }
}
