/*
 * Owns the DelayQueue that MessageQueue instances are built on. run() blocks in take() until a
 * Pending's deadline passes, then runs it on this thread, so onMessage calls never overlap.
 */
package async;

import java.util.concurrent.DelayQueue;

/**
 * A thread that runs the messages of its queue one by one, each when its delay has passed, until
 * quit() is called.
 */
public class WorkerThread extends Thread {
    private final DelayQueue<MessageQueue.Pending> queue = new DelayQueue<MessageQueue.Pending>();
    private volatile boolean quitting;

    public WorkerThread(String name) {
        super(name);
        // As a daemon thread, it does not keep the JVM running on exit.
        setDaemon(true);
    }

    public DelayQueue<MessageQueue.Pending> getQueue() {
        return queue;
    }

    @Override
    public void run() {
        while (!quitting) {
            try {
                queue.take().run();
            } catch (InterruptedException e) {
                // quit() interrupts the wait; the loop condition decides.
            }
        }
        // Pending entries still queued are thrown away without running, so their messages never go
        // back to the pool.
        queue.clear();
    }

    /**
     * Stops the thread; messages not yet run are dropped.
     */
    public void quit() {
        quitting = true;
        interrupt();
    }
}
