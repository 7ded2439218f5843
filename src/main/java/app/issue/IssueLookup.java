package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;

/**
 * The local store's items by the value of one attribute, such as the issue id. The index is built
 * when first asked and again after each commit to the store, until the lookup is detached.
 */
public class IssueLookup implements IssueMapper {
  private final Factory store;
  private final Object attribute;
  private final Class valueClass;
  private final DetachComposite life = new DetachComposite();
  private Map index;
  private Query source;

  private IssueLookup(Factory store, Object attribute, Class valueClass) {
    this.store = store;
    this.attribute = attribute;
    this.valueClass = valueClass;
  }

  public static IssueLookup create(Factory store, Object attribute, Class valueClass) {
    final IssueLookup lookup = new IssueLookup(store, attribute, valueClass);
    store.addListener(lookup.life, new CommitCallback() {
      public void committed(IssueSession session) {
        lookup.invalidate();
      }
    });
    return lookup;
  }

  /**
   * The items that later lookups read: a query over the store, such as its current items.
   */
  public synchronized void setSource(Query source) {
    this.source = source;
    index = null;
  }

  synchronized void invalidate() {
    index = null;
  }

  /**
   * The item of the issue with the id, or null.
   */
  public Object find(int issueId) {
    return find(Integer.valueOf(issueId));
  }

  /**
   * The item whose attribute has the value, or null.
   */
  public FieldValue find(Object value) {
    Map index;
    synchronized (this) {
      if (this.index == null)
        this.index = buildIndex();
      index = this.index;
    }
    return (FieldValue) index.get(value);
  }

  /**
   * Whether the lookup finds the items by this attribute.
   */
  public boolean indexes(Object attribute) {
    return this.attribute.equals(attribute);
  }

  private Map buildIndex() {
    Map index = Collections15.hashMap();
    List items = (source != null ? source : store.getQuery()).filter(store.getCommandFactory().createFieldTerm(attribute, false)).toList();
    for (Iterator ii = items.iterator(); ii.hasNext();) {
      ArtifactValue item = (ArtifactValue) ii.next();
      Object value = item.get(attribute, valueClass);
      if (value != null)
        index.put(value, item.getFieldValue());
    }
    return index;
  }

  public boolean isDetached() {
    return life.isDetached();
  }

  public Detach getDetach() {
    return life;
  }
}
