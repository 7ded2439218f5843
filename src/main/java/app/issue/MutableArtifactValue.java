package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * The key of a stored item, written like an item: the source that the item was made for and the
 * values that pick it out. setValues (and build) give the stored item that has them, or null when
 * the store holds none.
 */
public class MutableArtifactValue implements ArtifactSink {
  private final Factory store;
  private Artifact artifact;
  private boolean artifactReference;
  private Values values = new Values(Collections15.linkedHashMap(), Collections15.hashSet());

  public MutableArtifactValue(Factory store) {
    this.store = store;
  }

  /**
   * The source the item was made for (stored under IssueAttributes.SOURCE); reference tells
   * whether it is compared as an item.
   */
  public void setArtifact(Artifact artifact, boolean reference) {
    this.artifact = artifact;
    this.artifactReference = reference;
  }

  public Values getValues() {
    return values;
  }

  /**
   * Takes the values and gives the current version of the first stored item that has them.
   */
  public ArtifactValue setValues(Values values) {
    this.values = values;
    CommandFactory commands = store.getCommandFactory();
    Expression expression = Expression.EMPTY;
    if (artifact != null)
      expression = commands.equalTo(IssueAttributes.SOURCE, artifact, artifactReference);
    for (Iterator ii = values.map.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      expression = commands.and(expression,
        commands.equalTo(e.getKey(), e.getValue(), values.references.contains(e.getKey())));
    }
    return store.getQuery().findFirst(expression);
  }

  public void set(Object attribute, Object value) {
    values = values.with(attribute, value, value instanceof Artifact);
  }

  public void remove(Object attribute) {
    Map map = new java.util.LinkedHashMap(values.map);
    map.remove(attribute);
    values = new Values(map, values.references);
  }

  public Object get(Object attribute) {
    return values.map.get(attribute);
  }

  public boolean contains(Object attribute) {
    return values.map.containsKey(attribute);
  }

  public boolean isEmpty() {
    return values.map.isEmpty();
  }

  /**
   * A key has no stored version of its own.
   */
  public boolean hasBase() {
    return false;
  }

  public ArtifactValue getBase() {
    return null;
  }

  public Issue getIssue() {
    return null;
  }

  public boolean hasErrors() {
    return false;
  }

  public void complete() {
  }

  public void delete() {
    throw new UnsupportedOperationException("a key is not stored");
  }

  /**
   * The stored item that has the values, or null.
   */
  public ArtifactValue build() {
    return setValues(values);
  }

  public long getId() {
    Artifact found = build();
    return found == null ? -1 : found.getId();
  }

  public FieldValue getFieldValue() {
    Artifact found = build();
    return found == null ? null : found.getFieldValue();
  }

  public ItemHistory getHistory() {
    Artifact found = build();
    return found == null ? null : found.getHistory();
  }

  /**
   * Values by attribute, and which of them are items. Each with gives a new set of values.
   */
  public static final class Values {
    private final Map map;
    private final Set references;

    private Values(Map map, Set references) {
      this.map = Collections.unmodifiableMap(map);
      this.references = Collections.unmodifiableSet(references);
    }

    /**
     * The values with the attribute's value as the one to match (see with).
     */
    public Values matching(Object attribute, Object value, boolean reference) {
      return with(attribute, value, reference);
    }

    public Values with(Object attribute, Object value, boolean reference) {
      Map map = new java.util.LinkedHashMap(this.map);
      map.put(attribute, value);
      Set references = Collections15.hashSet(this.references);
      if (reference)
        references.add(attribute);
      else
        references.remove(attribute);
      return new Values(map, references);
    }
  }
}
