/*
 * Base AsyncTask that carries a context, an optional string id and a completion listener, and
 * calls the listener when the task finishes or is cancelled. TaskExecutor sets that listener
 * before it executes a task, so it can drop the task from its registry.
 */
package de.belvezo.messenger.task;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Context context;
    private String id;

    private TaskCompleteListener taskCompleteListener;

    public AbstractTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Result o) {
        super.onPostExecute(o);
        // Called without a null check, so a listener must be set before the task finishes;
        // onCancelled below tolerates a missing one.
        getTaskCompleteListener().onComplete();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        final TaskCompleteListener taskCompleteListener = getTaskCompleteListener();
        if (taskCompleteListener != null) {
            taskCompleteListener.onComplete();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Context getContext() {
        return context;
    }

    public TaskCompleteListener getTaskCompleteListener() {
        return taskCompleteListener;
    }

    public void setTaskCompleteListener(TaskCompleteListener taskCompleteListener) {
        this.taskCompleteListener = taskCompleteListener;
    }

    public interface TaskCompleteListener {
        void onComplete();
    }
}
