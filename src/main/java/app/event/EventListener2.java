package app.event;

/**
 * A returned true stops delivery to the listeners registered after this one.
 */
public interface EventListener2
{

    /**
     * 处理事件
     * @param event 事件
     * @return 为 true 时不再传递给后续监听者
     */
    boolean handle (Event2 event);
}
