package app.config;

import java.util.List;

/**
 * The host's share-control snapshot (ShellTs): whether the control is on, its mode number and the
 * package list. DevicePolicyImpl.buildPolicy treats count 1 with a non-empty list as a share
 * whitelist.
 */
public class StatusInfo {
    public int count;
    public List<String> items;
    private final boolean active;

    public StatusInfo(boolean active, int count, List<String> items) {
        this.active = active;
        this.count = count;
        this.items = items;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "StatusInfo{active=" + active + ", count=" + count + ", items=" + items + "}";
    }
}
