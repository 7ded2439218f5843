/*
 * Remembers up to two anchor issues and two primary issues by field value, plus two plain index
 * holders, and reports each remembered issue's current position from the artifact cache. Every id
 * it keeps is also added to a set that contains and getIds read. Anchors are kept whenever they
 * are non-null, while primaries are kept only if the service verifies them and the cache holds
 * them.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;

class ValueChangeTracker {

  private FieldValue primaryFirst;
  private FieldValue primarySecond;
  private FieldValue anchorFirst;
  private FieldValue anchorSecond;
  /**
   * -1 means unset; these two indexes are stored as given and never checked against the cache.
   */
  private int primaryIndex = -1;
  private int secondaryIndex = -1;
  private final Set collected = Collections15.hashSet(4);
  private final ArtifactCache resolver;
  private final Factory service;

  public ValueChangeTracker(ArtifactCache resolver, Factory service) {
    this.resolver = resolver;
    this.service = service;
  }

  public boolean contains(FieldValue id) {
    return collected.contains(id);
  }

  public Collection getIds() {
    return Collections.unmodifiableCollection(collected);
  }

  public void setAnchorIssues(Artifact first, Artifact second) {
    anchorFirst = collectId(first);
    anchorSecond = collectId(second);
  }

  private FieldValue collectId(Artifact issue) {
    if (issue == null)
      return null;
    FieldValue id = issue.getFieldValue();
    collected.add(id);
    return id;
  }

  public int getAnchorFirstIndex() {
    return indexOf(anchorFirst);
  }

  public int getAnchorSecondIndex() {
    return indexOf(anchorSecond);
  }

  public void setPrimaryIndex(int primaryIndex) {
    this.primaryIndex = primaryIndex;
  }

  public int getPrimaryIndex() {
    return primaryIndex;
  }

  public void setPrimaryIssues(Artifact primaryFirst, Artifact primarySecond) {
    this.primaryFirst = resolveId(primaryFirst);
    this.primarySecond = resolveId(primarySecond);
  }

  private FieldValue resolveId(Artifact issue) {
    if (issue == null) {
      return null;
    }
    try {
      service.verify(issue.getFieldValue());
    } catch (InvalidItemException e) {
      resolver.markDeleted(issue.getFieldValue());
      return null;
    }
    FieldValue id = issue.getFieldValue();
    // Verified ids that the cache does not hold are dropped and not collected.
    if (!resolver.isCached(id)) {
      return null;
    }
    collected.add(id);
    return id;
  }

  public int getPrimaryFirstIndex() {
    return indexOf(primaryFirst);
  }

  private int indexOf(FieldValue id) {
    // A missing id yields -1 without asking the cache.
    return id != null ? resolver.indexOf(id) : -1;
  }

  public int getPrimarySecondIndex() {
    return indexOf(primarySecond);
  }

  public void setSecondaryIndex(int secondaryIndex) {
    this.secondaryIndex = secondaryIndex;
  }

  public int getSecondaryIndex() {
    return secondaryIndex;
  }

  public int getMaxPrimaryIndex() {
    // Example: the first primary at 3 and the second missing (-1) gives 3; both missing gives -1.
    return Math.max(getPrimaryFirstIndex(), getPrimarySecondIndex());
  }
}
