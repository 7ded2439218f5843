/*
 * Resolves a field's available values into a set through a JIRA dependency cache found for the
 * field id; the values are collected once, when the loader is built.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;

class ResolvedSetLoader {
  final IssueSelection field;
  private final Artifact fieldId;
  private final Collection values;
  final IssueFilterBinding owner;

  public ResolvedSetLoader(IssueFilterBinding owner, IssueSelection field, Artifact fieldId) {
    this.owner = owner;
    this.fieldId = fieldId;
    this.field = field;
    this.values = owner.owner.source.collectAvailable(field, fieldId);
  }

  public Set getValues() {
    JiraDependencyCache jic = IssueTypeEditor.findJiraConnection(fieldId);
    // Without a cache for this field id the result is an empty set.
    if (jic == null)
      return Collections.EMPTY_SET;
    return Collections15.hashSet(new RevisionLinkFinder(this, jic).collectList(values));
  }
}
