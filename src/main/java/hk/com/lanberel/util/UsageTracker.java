package hk.com.lanberel.util;

/**
 * Holds the callback of the page whose usage is being followed.
 */
public final class UsageTracker {
    private static final UsageTracker instance = new UsageTracker();
    private Runnable usageCallback;

    public static UsageTracker getInstance() {
        return instance;
    }

    public void setUsageCallback(Runnable callback) {
        this.usageCallback = callback;
    }
}
