package unnamed;

/**
 * Stand-in for the SMS payment SDK's result callback (the SDK cannot be had here).
 */
public interface SendListener {
    void onResult(boolean success);
}
