/*
 * Runs posted Runnables one at a time on one shared background HandlerThread that starts when the
 * class loads. Calling removeTask before postTask keeps at most one queued copy of a task.
 */
package com.vivo.livewallpaper.GoldenBeach.util;

import android.os.Handler;
import android.os.HandlerThread;

public class TaskLoader {
    private static final HandlerThread thread;
    private static TaskLoader instance;
    private static final Handler handler;

    static {
        thread = new HandlerThread("monster-task-loader");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private TaskLoader() {
    }

    public static TaskLoader getInstance() {
        if (instance == null) {
            instance = new TaskLoader();
        }
        return instance;
    }

    public void removeTask(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * Returns false when the handler's looper is quitting and the task was not queued.
     */
    public boolean postTask(Runnable task) {
        return handler.post(task);
    }
}
