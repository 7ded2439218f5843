/*
 * Accumulates, across calls, the names of issues whose project id is in keys into the shared
 * collected set. When the set's size equals expectedCount, it disposes the lifecycle and hands the
 * same set to the listener.
 */
package app.issue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.detach.Lifecycle;

class KeyCollector implements ComponentVisitor<List> {
  final Set keys;
  final HashSet collected;
  final int expectedCount;
  final Lifecycle lifecycle;
  final ComponentVisitor listener;
  final JiraConnection owner;

  KeyCollector(JiraConnection owner, Set keys, HashSet collected, int expectedCount, Lifecycle lifecycle, ComponentVisitor listener) {
    this.owner = owner;
    this.keys = keys;
    this.collected = collected;
    this.expectedCount = expectedCount;
    this.lifecycle = lifecycle;
    this.listener = listener;
  }

  @Override
  public void accept(List issues) {
    for (Iterator iterator = issues.iterator(); iterator.hasNext();) {
      FieldValue2 issue = (FieldValue2) iterator.next();
      if (keys.contains(ProjectItem.getProjectId(issue))) {
        collected.add(issue.getName());
      }
    }
    // The size counts distinct names, since collected is a set, and the test is for equality with
    // expectedCount.
    if (collected.size() == expectedCount) {
      lifecycle.dispose();
      listener.accept(collected);
    }
  }
}
