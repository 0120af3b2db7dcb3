/*
 * Pooled by MessageQueue, which clears only sound between uses.
 */
package async;

/**
 * One request for the sound thread. Volume is an integer percent.
 */
public class SoundMessage {
    public int type;
    public Object sound;
    public int volume;
    public int retry;
}
