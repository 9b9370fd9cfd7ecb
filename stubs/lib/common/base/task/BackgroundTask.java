// Stand-in for the base library's background task, written for this app from its callers: runs
// steps on android.os.AsyncTask (so the main looper drives the results). The task counts as
// cancelled when a step's onExecute throws (the exception still reaches the worker thread).
package lib.common.base.task;

import android.os.AsyncTask;

public class BackgroundTask {
    private AsyncTask<Void, Void, Void> task;

    public void execute(final TaskStep[] steps) {
        for (TaskStep step : steps) step.onPreExecute();
        task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (TaskStep step : steps) step.onExecute();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                for (TaskStep step : steps) step.onPostExecute();
            }

            @Override
            protected void onCancelled(Void result) {
                for (TaskStep step : steps) step.onCancelled(true);
            }
        };
        task.execute();
    }

    public boolean isCancelled() {
        return task != null && task.isCancelled();
    }
}
