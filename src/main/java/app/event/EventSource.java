/*
 * Queues pooled events by time and hands them to listeners in small batches. post takes an event
 * from a pool preallocated with 1000 and adds it to a priority queue guarded by the EventSource
 * class lock. dispatch polls at most 10 of the earliest events. It offers each one to listeners in
 * registration order until one returns true, then returns the event to the pool.
 */
package app.event;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.PriorityQueue;

public class EventSource
{
    private ArrayList<EventListener2> listeners = new ArrayList<EventListener2>(10);
    private LinkedList<Event2> pool = new  LinkedList<Event2>();
    private PriorityQueue<Event2> queue = new PriorityQueue<Event2>(1000);

    public EventSource() {
        for (int i = 0; i < 1000; i++) {
            pool.add(new Event2());
        }
    }

    private void schedule(int event, Object payload, int delay) {
        Event2 e = pool.poll();
        // When the pool is empty, a fresh event is made and a warning is logged. That event joins
        // the pool after dispatch, so the pool grows.
        if(e == null) {
            e = new Event2();
            Gdx.app.log("ActorEventSource", "Warning, having to create pooled event, consider making the inital pool size larger, " + pool.size());
        }

        e.reset(event, payload, System.currentTimeMillis(), delay);
        synchronized (EventSource.class){
            queue.add(e);
        }

    }

    public synchronized void addListener(EventListener2 listener) {

        if ( ! listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clear(){
        listeners.clear();
        synchronized (EventSource.class){
            queue.clear();
        }
    }

    /**
     * 投递事件
     *
     * @param event
     * @param payload
     * @param delay   排序用的时间，-1 时使用当前时间
     */
    public void post(int event, Object payload, int delay) {
        schedule(event, payload, delay);
    }

    /**
     * 执行事件响应，每次最多处理 10 个
     */
    public void dispatch() {
        int count = 0;
        synchronized (EventSource.class){
            // The count is fixed up front, so events posted during this call wait for the next
            // one; 25 queued events need three calls.
            count = Math.min(10,queue.size());
        }

        if(count > 0) {
            Event2 e = null;
            for (int c = 0; c < count; c++) {

                synchronized (EventSource.class){
                    e = queue.poll();
                }
                if(e == null){
                    break;
                }

                int size = listeners.size();
                for(int i=0;i<size;i++){
                    if(listeners.get(i).handle(e)){
                        break;
                    }
                }

                pool.add(e);
            }
        }
    }

}
