package app.geom;

import java.util.ArrayList;
import java.util.Stack;

import app.task.BaseTask;
import ecs.Entity;
import ecs.Resettable;
import ecs.World;
import systems.Context2;

/** Component managing a stack of tasks for an entity. */
public class StateStack implements Resettable {

  /** The stack data structure for managing tasks. */
  private Stack<BaseTask> stack = new Stack<BaseTask>();

  /** Tasks to remove on the next update. */
  private ArrayList<BaseTask> pending;

  public int depth;

  /** Marks every task on the stack for removal on the next update. */
  public void commitPending() {
    if (null == this.pending) {
      this.pending = new ArrayList<BaseTask>();
    } else {
      this.pending.clear();
    }
    // Copies the current stack, so tasks pushed later are not marked.
    this.pending.addAll(this.stack);
  }

  public BaseTask findState(int type) {
    int len = stack.size();
    for (int i = 0; i < len; i++) {
      BaseTask t = stack.get(i);
      if (t.getTypeId() == type) return t;
    }
    return null;
  }

  /** Checks if the stack contains a task with the given type ID. */
  public boolean hasState(int type) {
    int len = stack.size();
    for (int i = 0; i < len; i++) {
      BaseTask t = stack.get(i);
      if (t.getTypeId() == type) return true;
    }
    return false;
  }

  /**
   * Peeks at the top task without removing it.
   *
   * @return The top task, or null if stack is empty
   */
  public BaseTask peekState() {
    // Returns null on an empty stack instead of throwing.
    return this.stack.isEmpty() ? null : this.stack.peek();
  }

  /**
   * Pops the top task from the stack, releases and returns it.
   *
   * @return The popped task
   */
  public BaseTask popState() {
    // An empty stack makes Stack.pop throw EmptyStackException.
    var t = this.stack.pop();
    t.release();
    return t;
  }

  /**
   * Pushes a task onto the stack and chains it to the current top task.
   *
   * @param task The task to push
   */
  public void pushState(BaseTask task) {
    // Links the new task after the current top before pushing, so the order of tasks is kept.
    task.setOwner(this);
    if (!this.stack.isEmpty()) {
      BaseTask p = this.stack.peek();
      if (null != p) {
        p.linkNext(task);
      }
    }
    this.stack.push(task);
  }

  /**
   * Marks the first task with the given type for removal on the next update.
   *
   * @param toggled The task type to match
   */
  public void markPending(int toggled) {
    int len = this.stack.size();
    for (int i = 0; i < len; i++) {
      BaseTask t = this.stack.get(i);
      // Only the first task of this type, from the bottom of the stack, is marked.
      if (t.getTypeId() != toggled) continue;
      if (null == this.pending) this.pending = new ArrayList<BaseTask>();
      // Prevents a task being listed twice and released twice.
      if (!this.pending.contains(t)) {
        this.pending.add(t);
      }
      break;
    }
  }

  /**
   * Updates the stack by processing pending removals and running the top task.
   *
   * @param delta Time since last update in seconds
   */
  public void updateStates(World world, Context2 ctx, Entity self, float delta) {
    // Pending tasks are entered and released before removal and before the top task runs, so a
    // removed task never runs this update.
    if (null != this.pending && this.pending.size() > 0) {
      int len = this.pending.size();
      for (int i = 0; i < len; i++) {
        BaseTask t = this.pending.get(i);
        t.onEnter(world, ctx, self, delta);
        t.release();
      }
      // removeAll uses equals, so it removes every stack entry equal to a pending task.
      this.stack.removeAll(this.pending);
      this.pending.clear();
    }
    // Only the top task is processed each update.
    if (this.stack.size() > 0) {
      this.stack.peek().process(world, ctx, self, delta);
    }
  }

  @Override
  public void reset() {
    this.depth = 0;
    // popState releases each task, so reset releases the whole stack.
    while (this.stack.size() > 0) {
      this.popState();
    }
    if (null != this.pending) {
      this.pending.clear();
    }
  }
}
