package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * A node of a progress tree. A node without children has its own value; a node with children
 * shows the weighted sum of theirs. Done nodes count as 1. Activity text, errors and the task
 * state are kept per node.
 */
public class Progress extends ProgressSink {
  private final String id;
  private final String name;
  private final List children = Collections15.arrayList();
  private final List weights = Collections15.arrayList();
  private double value;
  private Object activity;
  private List errors;
  private boolean done;
  private TaskState state;

  public Progress() {
    this(null, null);
  }

  public Progress(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public synchronized void addChild(Progress child, double weight) {
    children.add(child);
    weights.add(Double.valueOf(weight));
  }

  /**
   * The child gets the weight that the other children leave over.
   */
  public synchronized void addChild(Progress child) {
    double used = 0;
    for (Iterator i = weights.iterator(); i.hasNext();)
      used += ((Double) i.next()).doubleValue();
    addChild(child, Math.max(0, 1 - used));
  }

  public Progress createSubtask(double weight, String name) {
    Progress child = new Progress(null, name);
    addChild(child, weight);
    return child;
  }

  public synchronized double getProgress() {
    if (done)
      return 1;
    if (children.isEmpty())
      return value;
    double sum = 0;
    for (int i = 0; i < children.size(); i++)
      sum += ((Progress) children.get(i)).getProgress() * ((Double) weights.get(i)).doubleValue();
    return Math.min(1, sum);
  }

  public synchronized void setProgress(double value) {
    this.value = Math.max(0, Math.min(1, value));
  }

  @Override
  public void setProgress(double value, Object activity) {
    setProgress(value);
    setActivity(activity);
  }

  /**
   * The part done of an item of the given weight, with the characters read and the bytes
   * expected as the activity.
   */
  public void update(float fraction, int done, int total, double weight) {
    setProgress(fraction * weight, done + " of " + total);
  }

  @Override
  public synchronized void setActivity(Object activity) {
    this.activity = activity;
  }

  public synchronized Object getActivity() {
    return activity;
  }

  public synchronized void addError(String error) {
    if (errors == null)
      errors = Collections15.arrayList();
    errors.add(error);
  }

  /**
   * Adds the errors of this node and its children to the given list, creating it when needed.
   * Returns null when there are none and no list was given.
   */
  public synchronized List getErrors(List target) {
    if (errors != null) {
      if (target == null)
        target = Collections15.arrayList();
      target.addAll(errors);
    }
    for (Iterator i = children.iterator(); i.hasNext();)
      target = ((Progress) i.next()).getErrors(target);
    return target;
  }

  public synchronized void setDone() {
    done = true;
    value = 1;
  }

  /**
   * The sink's end of work: the node is done.
   */
  public void finish() {
    setDone();
  }

  public synchronized boolean isDone() {
    return done;
  }

  public synchronized void setState(TaskState state) {
    this.state = state;
  }

  /**
   * Moves to the new state only from the expected one; returns whether it did.
   */
  public synchronized boolean changeState(TaskState expected, TaskState state) {
    if (this.state != expected)
      return false;
    this.state = state;
    return true;
  }

  public synchronized TaskState getState() {
    return state;
  }

  public String toString() {
    return (id != null ? id + " " : "") + (name != null ? name : "progress") + " " + getProgress();
  }
}
