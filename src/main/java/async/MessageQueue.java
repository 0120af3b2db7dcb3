/*
 * An abstract sender over a DelayQueue shared with the thread that consumes it. Callers obtain a
 * SoundMessage from the synchronized pool, fill it in and send it, and each send wraps it in a
 * Pending with an absolute nanoTime deadline. Running a Pending calls the subclass's onMessage,
 * clears the sound and frees the message to the pool. A caller must therefore not touch a message
 * after sending it.
 */
package async;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.utils.Pool;

/**
 * Sends sound messages to a worker thread's queue; the worker thread calls onMessage for each,
 * after which the message goes back to the pool.
 */
public abstract class MessageQueue {
    private final DelayQueue<Pending> queue;
    private final Pool<SoundMessage> pool = new Pool<SoundMessage>() {
        @Override
        protected SoundMessage newObject() {
            return new SoundMessage();
        }
    };

    public MessageQueue(DelayQueue<Pending> queue) {
        this.queue = queue;
    }

    public abstract void onMessage(SoundMessage msg);

    public SoundMessage obtain() {
        // The pool is used both by senders and by the thread that runs Pending, so obtain and free
        // both lock on it.
        synchronized (pool) {
            return pool.obtain();
        }
    }

    public void send(SoundMessage msg) {
        sendDelayed(msg, 0);
    }

    /**
     * Delivers the message after the given number of milliseconds.
     */
    public void sendDelayed(SoundMessage msg, long delayMillis) {
        // A 50 ms delay gives a deadline 50,000,000 ns after now; a delay of 0 is ready at once.
        queue.put(new Pending(msg, System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delayMillis)));
    }

    /**
     * A message waiting in the queue for its time.
     */
    public class Pending implements Delayed, Runnable {
        final SoundMessage msg;
        final long time;

        Pending(SoundMessage msg, long time) {
            this.msg = msg;
            this.time = time;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(time - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed o) {
            // Ordering by remaining delay puts the earliest deadline at the head of the queue.
            return Long.compare(getDelay(TimeUnit.NANOSECONDS), o.getDelay(TimeUnit.NANOSECONDS));
        }

        @Override
        public void run() {
            onMessage(msg);
            // Clearing the reference keeps a message waiting in the pool from holding on to its
            // sound object.
            msg.sound = null;
            synchronized (pool) {
                pool.free(msg);
            }
        }
    }
}
