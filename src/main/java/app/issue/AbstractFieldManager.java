package app.issue;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Keeps the configured fields of a connection, each under its id and under its stored artifact.
 * A field is made when it is first created or updated by id, or when its artifact is first looked
 * up; the manager is initialized before its first use.
 */
public abstract class AbstractFieldManager {
  protected final ComponentContainer context;
  private final Map fieldsById = Collections15.linkedHashMap();
  private final Map fieldsByArtifact = Collections15.hashMap();
  private boolean initialized;
  private final ChangeSignal fieldEvents = new ChangeSignal();

  protected AbstractFieldManager(ComponentContainer context) {
    this.context = context;
  }

  /**
   * Called once, by ensureReady; makes the fields stored so far.
   */
  protected void initialize() {
    createFieldMap();
  }

  public final void ensureReady() {
    synchronized (this) {
      if (initialized)
        return;
      initialized = true;
      initialize();
    }
  }

  protected abstract ConfiguredField instantiateField(Artifact artifact);

  /**
   * The stored items of the fields this manager keeps.
   */
  protected abstract Query buildQuery();

  public Factory getFactory() {
    Factory factory = (Factory) context.get(Factory.ROLE);
    assert factory != null : context;
    return factory;
  }

  /**
   * The updater gets the field registered under the id, or null; what it returns is kept.
   */
  public synchronized Object getOrCreate(String id, ConfiguredFieldUpdater updater) {
    return updater.createOrUpdate((ConfiguredField) fieldsById.get(id));
  }

  /**
   * A registered field is active: its search values (the options of a select field) are made.
   */
  public synchronized void registerField(ConfiguredField field) {
    field.activate();
    fieldsById.put(field.getId(), field);
    fieldsByArtifact.put(field.getArtifact().getFieldValue(), field);
    FieldLookup.register(field);
    fieldEvents.fireChanged();
  }

  public synchronized void unregisterField(ConfiguredField field) {
    if (fieldsById.get(field.getId()) == field)
      fieldsById.remove(field.getId());
    fieldsByArtifact.remove(field.getArtifact().getFieldValue());
    FieldLookup.unregister(field);
    field.deactivate();
    fieldEvents.fireChanged();
  }

  /**
   * Fired each time a field is registered or unregistered.
   */
  public EventSource getFieldEvents() {
    return fieldEvents;
  }

  /**
   * Only fields already made; null for any other artifact.
   */
  public synchronized ConfiguredField lookupField(Artifact artifact) {
    return artifact == null ? null : (ConfiguredField) fieldsByArtifact.get(artifact.getFieldValue());
  }

  /**
   * A stored field not made yet is made from its artifact and registered.
   */
  /**
   * The ids of the registered fields, in the order they were registered.
   */
  public synchronized Set getKeys() {
    return Collections15.linkedHashSet(fieldsById.keySet());
  }

  /**
   * The field registered under the id, or null.
   */
  public synchronized ConfiguredField getField(String id) {
    return (ConfiguredField) fieldsById.get(id);
  }

  public synchronized ConfiguredField getField(Artifact artifact) {
    ConfiguredField field = lookupField(artifact);
    if (field == null && artifact != null) {
      field = instantiateField(artifact);
      if (field != null)
        registerField(field);
    }
    return field;
  }

  /**
   * A copy, in the order the fields were registered.
   */
  public synchronized Set getFieldCollection() {
    return Collections15.linkedHashSet(fieldsById.values());
  }

  public Set getFields() {
    return getFieldCollection();
  }

  /**
   * The stored fields by id; those not made yet are made and registered.
   */
  public synchronized Map createFieldMap() {
    Map map = Collections15.hashMap();
    for (Iterator ii = buildQuery().toList().iterator(); ii.hasNext();) {
      ConfiguredField field = getField((Artifact) ii.next());
      if (field != null)
        map.put(field.getId(), field);
    }
    return map;
  }
}
