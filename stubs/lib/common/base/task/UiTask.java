// Stand-in for the base library's main-thread task, written for this app from its callers.
package lib.common.base.task;

public interface UiTask {
    void run();
}
