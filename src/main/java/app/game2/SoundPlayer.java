/*
 * Plays sound effects, mostly through a message queue served by a dedicated worker thread, so
 * playback can be delayed and retried. play queues a type-100 message holding the sound and its
 * volume as a whole percent. The worker's handler plays it and, when playback fails, queues it
 * again through retryPlay. On iOS only delayed sounds use the queue; elsewhere sounds are dropped
 * while the frame rate is 25 or lower.
 */
package app.game2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import async.MessageQueue;
import async.SoundMessage;
import async.WorkerThread;

public class SoundPlayer {
    /**
     * Replaced on each startThread call, so it always posts to the current worker.
     */
    MessageQueue soundTask;
    WorkerThread workerThread;

    public SoundPlayer() {
        // The queue must exist before play is called, so the thread starts during construction.
        startThread();
    }

    public void stop() {
        workerThread.quit();
    }

    public void startThread() {

        // Any earlier worker quits first, so a restart does not leave a second thread running.
        if (null != workerThread) {
            workerThread.quit();
            workerThread = null;
        }
        workerThread = new WorkerThread("SoundThread");
        workerThread.start();

        soundTask = new MessageQueue(workerThread.getQueue()) {

            @Override
            public void onMessage(SoundMessage msg) {

                switch (msg.type) {
                case 100:

                    try {
                        Sound sound = (Sound) msg.sound;
                        // Volume travels as an integer percent, e.g. 0.8 is sent as 80 and played
                        // as 0.8.
                        float volume = msg.volume / 100.0f;

                        long id = sound.play(volume);

                        // playback failed: retry a limited number of times
                        if (id == -1) {
                            // Each retry carries its count. With the limit of 10, a sound is tried
                            // at most 10 times, 50 ms apart.
                            int retry = msg.retry + 1;
                            if (retry < 10) {
                                retryPlay(sound, volume, retry, 50L);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        };
    }

    public void play(Sound sound, float volume, float delay) {
        try {

            if (Gdx.app.getType() == Application.ApplicationType.iOS) {

                if (delay > 0) {
                    SoundMessage smsg = soundTask.obtain();
                    smsg.type = 100;
                    smsg.sound = sound;
                    smsg.volume = Math.round(volume * 100.0f);
                    smsg.retry = 0;
                    // Delay is given in seconds and converted to milliseconds, e.g. 0.25 becomes
                    // 250.
                    soundTask.sendDelayed(smsg, Math.round(delay * 1000));
                } else {
                    // Undelayed sounds on iOS play at once on the calling thread and skip the
                    // frame rate check.
                    sound.play(volume);
                }
                return;
            }

            // sound effects are skipped while the frame rate is low
            float fps = Gdx.graphics.getFramesPerSecond();
            if (fps > 25.0f) {
                SoundMessage smsg = soundTask.obtain();
                smsg.type = 100;
                smsg.sound = sound;
                smsg.volume = Math.round(volume * 100.0f);
                smsg.retry = 0;
                if (delay > 0) {
                    soundTask.sendDelayed(smsg, Math.round(delay * 1000));
                } else {
                    soundTask.send(smsg);
                }
            } else {
                System.out.println("limit sfx fps=" + fps);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries go through the same frame rate check, so a retry is dropped while the rate is 25 or
     * lower.
     */
    protected void retryPlay(Sound sound, float volume, int retry, long delay) {
        float fps = Gdx.graphics.getFramesPerSecond();
        if (fps > 25.0f) {
            SoundMessage smsg = soundTask.obtain();
            smsg.type = 100;
            smsg.sound = sound;
            smsg.volume = Math.round(volume * 100.0f);
            smsg.retry = retry;
            soundTask.sendDelayed(smsg, delay);
        } else {
            System.out.println("limit sfx fps=" + fps);
        }
    }

}
