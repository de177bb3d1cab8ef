package app.common;

/**
 * Lazy singleton that returns the system wall clock.
 */
public class CurrentTimeSource implements TimeSource {
    private static CurrentTimeSource instance;

    private CurrentTimeSource() {

    }

    /**
     * Not synchronized, so two threads calling at once can create separate instances; they behave
     * identically.
     */
    public static CurrentTimeSource getInstance() {
        if (instance == null) {
            instance = new CurrentTimeSource();
        }

        return instance;
    }

    /**
     * Return the current value of the system clock, measured in
     * milliseconds.
     * @return current time in milliseconds
     */
    @Override
    public long currentTimeMillis() {
        // Wall-clock time, which can jump when the system clock is changed.
        return System.currentTimeMillis();
    }
}
