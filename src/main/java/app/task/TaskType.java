package app.task;

/**
 * Type ids of tasks that callers look for by kind rather than by class. A task of such a kind
 * sets its typeId to the id given here.
 */
public class TaskType {

    /** The task that plays a unit's death before it is removed. */
    public static final int DYING = IdGenerator.nextId();

}
