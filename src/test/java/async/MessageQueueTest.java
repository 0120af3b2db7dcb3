/*
 * Checks the message queue on a worker thread: a message sent with a 100 ms delay is handled after
 * an immediate one sent later. The second test checks that SoundSettings refuses the same sound
 * asked for again at once, while still allowing a different one.
 */
package async;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import util.SoundSettings;

public class MessageQueueTest {

    @Test
    public void delayedMessageRunsAfterLaterImmediateOne() throws Exception {
        WorkerThread thread = new WorkerThread("test");
        thread.start();
        // A copy-on-write list is used because onMessage adds from the worker thread while the
        // test thread reads.
        final List<Integer> order = new CopyOnWriteArrayList<Integer>();
        // The count is 2, one per message, so await returns only after both are handled.
        final CountDownLatch done = new CountDownLatch(2);
        MessageQueue queue = new MessageQueue(thread.getQueue()) {
            @Override
            public void onMessage(SoundMessage msg) {
                order.add(msg.type);
                done.countDown();
            }
        };
        SoundMessage late = queue.obtain();
        late.type = 2;
        queue.sendDelayed(late, 100);
        SoundMessage now = queue.obtain();
        now.type = 1;
        queue.send(now);
        // The wait is bounded at two seconds; false means a message never arrived.
        assertTrue(done.await(2, TimeUnit.SECONDS));
        // The thread is stopped only after the latch, so both messages have run.
        thread.quit();
        assertEquals(List.of(1, 2), order);
    }

    @Test
    public void sameSoundIsHeldBackRightAfterItStarted() {
        SoundSettings settings = new SoundSettings();
        assertTrue(settings.isAllowed("sfx_click.mp3"));
        assertFalse(settings.isAllowed("sfx_click.mp3"));
        assertTrue(settings.isAllowed("sfx_diamond.mp3"));
    }
}
