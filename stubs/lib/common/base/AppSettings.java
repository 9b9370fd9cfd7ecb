// Stand-in for the base library's settings, written for this app from its callers: a process-wide
// counter that answers 1 on every `every`-th call.
package lib.common.base;

public final class AppSettings {
    private static int counter;

    private AppSettings() {
    }

    /** Advances the counter by step; 1 when it then is a multiple of every, else 0. */
    public static synchronized int checkCounter(int step, int every) {
        counter += step;
        return every > 0 && counter % every == 0 ? 1 : 0;
    }
}
