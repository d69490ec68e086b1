/*
 * Singleton that starts AbstractTasks on AsyncTask's thread pool from the main thread and keeps
 * them in a set guarded by locking on that set. It refuses a task whose non-null id is already
 * present. Each task gets a completion listener that removes it from the set when AbstractTask
 * reports a finish or a cancel. Lookups and cancellation go through the same set, by id or by
 * exact class.
 */
package de.belvezo.messenger.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import de.belvezo.messenger.util.ArrayUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registry of running tasks; a task stays in the set from its submission until its complete
 * listener removes it.
 */
public class TaskExecutor {

    private static TaskExecutor instance;
    private Set<AbstractTask> tasks;
    private Handler handler;

    public TaskExecutor() {
        this.tasks = new HashSet<>();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private <P> void executeInternalTask(AbstractTask task, P[] params) {
        // Checked and registered at once, so a second task with the same id is dropped even
        // before the first one starts.
        synchronized (tasks) {
            if (isEnqueued(task.getId())) {
                return;
            }
            tasks.add(task);
        }

        // The start is posted to the main looper, since AsyncTask must be executed on the UI
        // thread.
        handler.post(() -> {
            // The listener is attached before execution, so AbstractTask's finish and cancel hooks
            // find it and remove the task.
            task.setTaskCompleteListener(() -> {
                synchronized (tasks) {
                    tasks.remove(task);
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        });
    }

    public <P> void executeTask(AbstractTask task, List<P> params) {
        // If the list converts to null, the task is neither registered nor started.
        final Object[] ps = ArrayUtil.toArray(params);
        if (ps != null) {
            executeInternalTask(task, ps);
        }
    }

    public void executeTask(AbstractTask task) {
        // Passes a null params array to the task's execution.
        executeInternalTask(task, null);
    }

    public AbstractTask findById(String id) {
        // Returns the first task whose id equals id; tasks without an id never match, and null is
        // returned when none does.
        for (AbstractTask task : tasks) {
            String taskId = task.getId();
            if (taskId != null && taskId.equals(id)) {
                return task;
            }
        }
        return null;
    }

    public List<AbstractTask> findAllByTypes(Class<? extends AbstractTask>... types) {
        List<AbstractTask> foundTasks = new ArrayList<>();
        for (AbstractTask task : tasks) {
            for (Class<? extends AbstractTask> type : types) {
                // Matches the exact runtime class, so subclasses of a listed type are not found;
                // listing a type twice adds its tasks twice.
                if (task.getClass().equals(type)) {
                    foundTasks.add(task);
                }
            }
        }
        return foundTasks;
    }

    private boolean isEnqueued(String id) {
        // A null id is never treated as enqueued, so tasks without an id are never deduplicated.
        if (id != null) {
            synchronized (tasks) {
                for (AbstractTask task : tasks) {
                    String taskId = task.getId();
                    if (taskId != null && taskId.equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void cancel(String id) {
        cancel(id, false);
    }

    /**
     * Cancels, with interruption allowed, each registered task whose exact class is listed;
     * removal from the set is left to the completion listener.
     */
    public void cancelAll(Class<?>... classes) {
        synchronized (tasks) {
            for (AbstractTask task : tasks) {
                Class<? extends AbstractTask> taskClass = task.getClass();
                for (Class<?> clazz : classes) {
                    if (taskClass.equals(clazz)) {
                        cancel(task, true);
                    }
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (AbstractTask task : tasks) {
                // Cancels without interrupting running work.
                cancel(task);
            }
        }
    }

    public void cancel(AbstractTask task, boolean mayInterruptIfRunning) {
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    public void cancel(String id, boolean mayInterruptIfRunning) {
        synchronized (tasks) {
            for (AbstractTask task : tasks) {
                String taskId = task.getId();
                // Only the first task with a matching id is cancelled.
                if (taskId != null && taskId.equals(id)) {
                    cancel(task, mayInterruptIfRunning);
                    return;
                }
            }
        }
    }

    public void cancel(AbstractTask task) {
        cancel(task, false);
    }
}
