// Stand-in for the base library's task callback, written for this app from its callers:
// onExecute runs in the background, onFinished on the main thread afterwards.
package lib.common.base.task;

public interface TaskCallback {
    void onExecute();

    void onFinished(boolean cancelled);
}
