// Stand-in for the base library's task step, written for this app from its callers: the hooks a
// BackgroundTask calls, each empty until overridden.
package lib.common.base.task;

public class TaskStep {
    protected final Object tag;

    public TaskStep(Object tag) {
        this.tag = tag;
    }

    /** On the thread that calls BackgroundTask.execute, before the work. */
    public void onPreExecute() {
    }

    /** On a background thread. */
    public void onExecute() {
    }

    /** On the main thread, after the work, unless cancelled. */
    public void onPostExecute() {
    }

    /** On the main thread, in place of onPostExecute, when the task was cancelled. */
    public void onCancelled(boolean cancelled) {
    }
}
