package unnamed;

/**
 * Stand-in for the SMS payment SDK's sales statistics (billing analytics, not rebuilt): records
 * nothing.
 */
public final class StatsTracker {
    public static void track(String a, String b, String provider, String c, int price) {
    }
}
