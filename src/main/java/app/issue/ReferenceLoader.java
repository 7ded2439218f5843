package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * The items of one type in the local store, rendered by the type. The model holds the values of
 * the last load, none before the first; while a load's lifespan lasts, each commit that writes an
 * item of the type loads them again.
 */
public class ReferenceLoader {
  private final FieldType3 type;
  private final String name;
  private final ItemCollection model = new ItemCollection() {
    public Iterator iterator() {
      return getValues().iterator();
    }
  };
  private List values = Collections15.emptyList();
  private boolean listening;
  private int generation;

  public ReferenceLoader(FieldType3 type, String name) {
    this.type = type;
    this.name = name;
  }

  public ItemCollection getModel() {
    return model;
  }

  private synchronized List getValues() {
    return values;
  }

  /**
   * Reads the items whose source is the item type, narrowed by the filter when it is not null.
   */
  public void load(Lifespan life, final Artifact itemType, final Expression filter) {
    List loaded = read(itemType, filter);
    final int current;
    synchronized (this) {
      values = loaded;
      listening = true;
      current = ++generation;
    }
    store(itemType).addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        for (Iterator it = session.getItems().iterator(); it.hasNext();) {
          ArtifactValue value = ((Artifact) it.next()).getFieldValue().getArtifactValue();
          if (value != null && itemType.equals(value.get(IssueAttributes.SOURCE))) {
            List reloaded = read(itemType, filter);
            synchronized (ReferenceLoader.this) {
              if (generation == current)
                values = reloaded;
            }
            return;
          }
        }
      }
    });
  }

  private List read(Artifact itemType, Expression filter) {
    LocalStore store = store(itemType);
    Query query = store.getQuery().filter(store.getCommandFactory().equalTo(IssueAttributes.SOURCE, itemType, true));
    if (filter != null)
      query = query.filter(filter);
    RenderContext rc = new RenderContext();
    List result = Collections15.arrayList();
    for (Iterator it = query.toList().iterator(); it.hasNext();)
      result.add(rc.render((Artifact) it.next(), type));
    return result;
  }

  private static LocalStore store(Artifact itemType) {
    return ((StoreItem) itemType.getFieldValue()).getStore();
  }

  public String toString() {
    return name;
  }
}
