/*
 * Pooled event ordered by its time field in ascending order, so a PriorityQueue yields the
 * earliest first; equal times compare as 0.
 */
package app.event;

public class Event2  implements Comparable<Event2> {
    private int type;
    private Object payload;
    private long time;
    private long createdAt;

    @Override
    public int compareTo(Event2 o) {
        int result = 0;

        if(time < o.getTime()) {
            result = -1;
        } else if(time > o.getTime()) {
            result = 1;
        }

        return result;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public long getTime() {
        return time;
    }

    public void reset(int type, Object payload, long when, long delay){
        this.type = type;
        this.payload = payload;
        this.createdAt = when;
        // A value of -1 means the posting time is used. Any other value becomes the time itself,
        // not an offset added to it.
        if(delay == -1){
            this.time = when;
        }
        else{
            this.time = delay;
        }
    }
}
