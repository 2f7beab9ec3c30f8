package com.stanfy.enroscar.goro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Goro (com.stanfy.enroscar:goro, not served by any registry): named queues, each
 * running its tasks one after another on its own thread.
 */
public class Goro {

    private final Map<String, ThreadPoolExecutor> queues = new HashMap<>();

    public static Goro create() {
        return new Goro();
    }

    public synchronized <T> Future<T> schedule(String queueName, Callable<T> task) {
        ThreadPoolExecutor queue = queues.get(queueName);
        if (queue == null) {
            queue = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            queue.allowCoreThreadTimeOut(true); // an idle queue holds no thread
            queues.put(queueName, queue);
        }
        return queue.submit(task);
    }

    /**
     * Cancels the tasks still waiting in the queue; a running task goes on.
     */
    public synchronized void clear(String queueName) {
        ThreadPoolExecutor queue = queues.get(queueName);
        if (queue != null) {
            List<Runnable> pending = new ArrayList<>();
            queue.getQueue().drainTo(pending);
            for (Runnable task : pending) {
                ((Future<?>) task).cancel(false);
            }
        }
    }
}
