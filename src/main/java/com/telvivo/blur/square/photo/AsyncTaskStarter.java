/*
 * Starts one background job for an activity when run on its handler: it builds a new
 * BackgroundTask, stores it in the activity's asyncTask field, and executes a single step. That
 * step calls the callback's onExecute while executing and onFinished with the task's cancelled
 * flag once execution ends.
 */
package com.telvivo.blur.square.photo;

import lib.common.base.task.BackgroundTask;
import lib.common.base.task.TaskCallback;
import lib.common.base.task.TaskStep;
import lib.common.base.task.UiTask;

class AsyncTaskStarter implements UiTask {
    final BaseActivity activity;
    final TaskCallback callback;


    AsyncTaskStarter(BaseActivity activity, TaskCallback listener) {
        this.activity = activity;
        callback = listener;
    }

    @Override
    public void run() {
        final BackgroundTask task = new BackgroundTask();
        // Overwrites any earlier reference, so the activity's field points at this latest run.
        activity.asyncTask = task;
        task.execute(new TaskStep[]{new TaskStep(null) {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onCancelled(boolean cancelled) {
                super.onCancelled(cancelled);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // Reports the cancel state of this run's own task.
                callback.onFinished(task.isCancelled());
            }

            @Override
            public void onExecute() {
                super.onExecute();
                callback.onExecute();
            }
        }});
    }
}
