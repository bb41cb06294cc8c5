/*
 * Wraps a ThreadPoolExecutor and parks rejected tasks in an unbounded side queue instead of
 * failing them. Each time a worker finishes a task, afterExecute takes one parked task and
 * resubmits it, so the backlog drains one task per completion. create is the only public way to
 * get an instance, and it records each one by name in a shared static map.
 */
package unnamed;

import android.os.Build;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolWrapper {
    /**
     * Guarded by synchronizing on the map itself; a second create with the same name replaces the
     * earlier entry.
     */
    private static HashMap<String, ThreadPoolWrapper> instances = new HashMap<String, ThreadPoolWrapper>();

    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private String name;
    private ThreadPoolExecutor executor = null;

    private Queue<Runnable> pendingTasks = null;
    private RejectedExecutionHandler rejectionHandler = null;
    /**
     * Lock taken around each offer to and poll from pendingTasks.
     */
    private Object queueLock = new Object();

    private ThreadPoolWrapper(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, boolean preemptive, final ThreadHooks hooks) {
        this.pendingTasks = new ConcurrentLinkedQueue<Runnable>();
        this.initRejectionHandler();
        // LinkedBlockingQueue is bounded at 16, but for PriorityBlockingQueue 16 is only the
        // initial capacity and it grows without limit, so with preemptive set threads stay at
        // corePoolSize and tasks are not rejected. That queue orders by natural order, so tasks
        // must be Comparable.
        BlockingQueue<Runnable> workQueue = preemptive ? new PriorityBlockingQueue<Runnable>(16) : new LinkedBlockingQueue<Runnable>(16);
        if (hooks == null) {
            this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, this.rejectionHandler) {
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    // Runs on the worker thread after each task, even one that threw, and hands
                    // one parked task back to the executor.
                    runPending();
                }
            };
        } else {
            // The hooks are only called when non-null hooks are supplied; otherwise the executor
            // runs none.
            this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, this.rejectionHandler) {
                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    hooks.beforeExecute(t, r);
                }

                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    hooks.afterExecute(r, t);
                    runPending();
                }
            };
        }
    }

    private ThreadPoolWrapper() {
        // Four fixed threads, zero keep-alive, a FIFO queue and no hooks.
        this(4, 4, 0, ThreadPoolWrapper.KEEP_ALIVE_UNIT, false, null);
    }

    public static ThreadPoolWrapper create(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, boolean preemptive, ThreadHooks hooks) {
        // Invalid arguments return null rather than throwing; for example, core 4 with max 2, a
        // blank name or a negative keep-alive all give null. Core 0 is allowed, but max must be at
        // least 1.
        if (name == null || "".equals(name.trim()) || corePoolSize < 0 || maxPoolSize <= 0 || maxPoolSize < corePoolSize || keepAliveTime < 0) {
            return null;
        } else {
            ThreadPoolWrapper instance = new ThreadPoolWrapper(corePoolSize, maxPoolSize, keepAliveTime, unit, preemptive, hooks);
            // The name is set after construction and is used here only as the map key.
            instance.name = name;
            synchronized (instances) {
                instances.put(name, instance);
            }
            return instance;
        }
    }

    private void initRejectionHandler() {
        this.rejectionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // Rejected tasks are parked in pendingTasks rather than thrown as
                // RejectedExecutionException; each finished task hands one of them on.
                synchronized (ThreadPoolWrapper.this.queueLock) {
                    ThreadPoolWrapper.this.pendingTasks.offer(r);
                }
            }
        };
    }

    private void runPending() {
        Runnable next;
        synchronized (this.queueLock) {
            // Only the poll is done under the lock; execute, which may call the rejection handler,
            // runs outside it.
            next = this.pendingTasks.poll();
        }
        if (next != null) {
            // If the pool is still full, this task is rejected again and goes to the tail of
            // pendingTasks, so parked tasks can run out of order.
            this.executor.execute(next);
        }
    }

    public void execute(Runnable command) {
        // A null command is ignored instead of reaching the executor, which would throw
        // NullPointerException.
        if (command != null) {
            this.executor.execute(command);
        }
    }

    public void setCoreThreadTimeOut(boolean allowCoreThreadTimeOut) {
        // Applied only above API 8, and on older versions the call does nothing; enabling it with
        // a keep-alive of 0 makes the executor throw IllegalArgumentException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            this.executor.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
        }
    }

    /**
     * Optional callbacks run on the worker thread around each task; afterExecute receives the
     * task's Throwable, or null if it finished normally.
     */
    public interface ThreadHooks {
        void afterExecute(Runnable r, Throwable t);

        void beforeExecute(Thread t, Runnable r);
    }
}
