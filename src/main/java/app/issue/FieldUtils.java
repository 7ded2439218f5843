package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * Helpers for running store updates.
 */
public class FieldUtils {
  /**
   * Whether the collection holds an artifact of the same item.
   */
  public static boolean containsItem(Collection artifacts, Artifact item) {
    for (Iterator ii = artifacts.iterator(); ii.hasNext();)
      if (equal(ii.next(), item))
        return true;
    return false;
  }

  /**
   * The items in their order, each once.
   */
  public static Set toSet(Object[] items) {
    return Collections15.linkedHashSet(Arrays.asList(items));
  }

  /**
   * Two handles to the same item are equal, as are two equal other values; null equals only null.
   */
  public static boolean equal(Object a, Object b) {
    if (a instanceof Artifact && b instanceof Artifact)
      return ((Artifact) a).getId() == ((Artifact) b).getId();
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Drops from the list every element that is the same item as the given one (see equal).
   */
  public static void removeFrom(List list, Artifact item) {
    for (Iterator ii = list.iterator(); ii.hasNext();)
      if (equal(ii.next(), item))
        ii.remove();
  }

  /**
   * Whether the two are the same item (see equal); callers name it for what they compare.
   */
  public static boolean sameProject(Artifact a, Artifact b) {
    return equal(a, b);
  }

  public static boolean sameField(Artifact a, Artifact b) {
    return equal(a, b);
  }

  public static boolean sameAttributes(Artifact a, Artifact b) {
    return equal(a, b);
  }

  /**
   * The version's values by attribute; empty for a version that keeps none.
   */
  public static Map asMap(ArtifactValue version) {
    return version instanceof StoreVersion ? ((StoreVersion) version).getValues() : Collections.emptyMap();
  }

  /**
   * The values of the version's item that its local edits changed, as getChanges gives them: what
   * the fields check for changes to upload.
   */
  public static Map toMap(ArtifactValue version) {
    return getChanges(version);
  }

  /**
   * The item's local changes by attribute (LOCAL against BASE), in a map that the caller may change.
   * A changed value is held as the Bindings that the fields read it through; a removed one as null.
   */
  public static Map getChanges(ArtifactValue item) {
    Map changes = item.getFieldValue().getChanges(true).getFieldChanges(Flags.LOCAL);
    Map result = Collections15.hashMap();
    if (changes != null) {
      for (Iterator ii = changes.entrySet().iterator(); ii.hasNext();) {
        Map.Entry e = (Map.Entry) ii.next();
        result.put(e.getKey(), e.getValue() == null ? null : new Bindings(e.getValue()));
      }
    }
    return result;
  }

  /**
   * A hash consistent with equal: handles to the same item hash alike; null hashes to 0.
   */
  public static int hash(Artifact item) {
    return item == null ? 0 : Long.hashCode(item.getId());
  }

  /**
   * The item's current version.
   */
  public static ArtifactValue toValue(Artifact item) {
    return item.getHistory().getCurrent();
  }

  /**
   * Runs the task until it completes without a failed commit, at most attempts times; before each
   * retry beforeRetry (when given) runs, so the next attempt reads fresh data. False when every
   * attempt failed.
   */
  public static boolean runWithRetries(int attempts, Task task, Runnable beforeRetry) {
    for (int i = 0; i < attempts; i++) {
      try {
        task.execute();
        return true;
      } catch (IssueRequestFailure e) {
        Log.debug("attempt " + (i + 1) + " of " + task + " failed", e);
        if (beforeRetry != null)
          beforeRetry.run();
      }
    }
    return false;
  }

  /**
   * Runs the task with runWithRetries later, on the background queue.
   */
  public static void submit(final int attempts, final Task task) {
    BackgroundExecutor.forClass(FieldUtils.class).execute(new Runnable() {
      public void run() {
        runWithRetries(attempts, task, null);
      }
    });
  }

  /**
   * Where the scheduled tasks run: one after another, in the order they came, so two tasks that
   * write one item don't overwrite each other's values.
   */
  private static final BackgroundExecutor SCHEDULED = BackgroundExecutor.serial("scheduled");

  /**
   * Runs the task with runWithRetries later, after the tasks scheduled before it; beforeRetry runs
   * before each retry.
   */
  public static void schedule(final int attempts, final Task task, final Runnable beforeRetry) {
    SCHEDULED.execute(new Runnable() {
      public void run() {
        runWithRetries(attempts, task, beforeRetry);
      }
    });
  }

  /**
   * Whether the artifacts are in Artifact.ORDER with no item twice and no null; null stands for
   * none.
   */
  public static boolean isConsistent(Artifact[] sorted) {
    if (sorted == null)
      return true;
    for (int i = 0; i < sorted.length; i++) {
      if (sorted[i] == null)
        return false;
      if (i > 0 && Artifact.ORDER.compare(sorted[i - 1], sorted[i]) >= 0)
        return false;
    }
    return true;
  }

  /**
   * Whether both name the same item; the same test as equal.
   */
  public static boolean same(Object a, Object b) {
    return equal(a, b);
  }

  public static boolean isSame(Object a, Object b) {
    return equal(a, b);
  }

  /**
   * Whether the item is the connection's own item in the store, which its issues hold under
   * IssueAttributes.CONNECTION.
   */
  public static boolean isSame(JiraConnection connection, FieldValue connectionItem) {
    return connectionItem != null && equal(connection.getUser().thisProvider, connectionItem);
  }

  public static boolean sameArtifact(Artifact a, Artifact b) {
    return equal(a, b);
  }

  public static boolean sameItem(Artifact a, Artifact b) {
    return equal(a, b);
  }

  public static boolean isSameItem(Artifact a, Artifact b) {
    return equal(a, b);
  }

  public static boolean matches(Artifact a, Artifact b) {
    return equal(a, b);
  }

  /**
   * Whether the artifact is the item that the sink writes.
   */
  public static boolean matchesTarget(Artifact item, ArtifactSink target) {
    return equal(item, target);
  }

  /**
   * The position of the first element naming the same item as value, or -1.
   */
  public static int indexOf(Artifact value, Artifact[] items) {
    for (int i = 0; i < items.length; i++)
      if (equal(value, items[i]))
        return i;
    return -1;
  }

  public static boolean equalsField(Artifact a, Artifact b) {
    return equal(a, b);
  }

  /**
   * Runs the task now with runWithRetries; false when every attempt failed.
   */
  public static boolean execute(int attempts, Task task) {
    return runWithRetries(attempts, task, null);
  }
}
