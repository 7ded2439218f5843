/*
 * Turns stored items that carry an integer id and a string name into column values, and compares
 * the store's items of this kind with the entries of a ProjectGroup. The constructor registers the
 * id and name fields with the FieldBuilder, then builds two views over them. getValue answers
 * keyed lookups from those fields, and createValue combines the four keys of the KeyGroup spec
 * into a ColumnValue with key text, sort key, label and icon. collectUpdates passes every group
 * entry to addItem, while buildRemainder finds stored items the group no longer lists. Subclasses
 * supply a default constant, its cached result and a filter by overriding hooks that return null
 * here.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Base for fields whose value is an item with an id and a name, shown in a column or editor.
 */
public abstract class AbstractNamedIdItem implements ArtifactLookup, FieldType3, ColumnKeys {
  public final static Map EMPTY_MAP = Collections15.emptyMap();
  /**
   * View over the name field keyed by the id field; its source artifact is what getSourceArtifact
   * reports.
   */
  public final IssueValueProvider nameColumn;
  /**
   * View over the caller's displayed-content map with the primary key bound to the name field;
   * collectUpdates writes through it and buildRemainder queries its source.
   */
  public final IssueValueProvider displayColumn;
  private final LinkedFieldDescriptor idField;
  private final LinkedFieldDescriptor nameField;
  /**
   * Keys read by createValue: primary gives the key text, secondary the sort key, tertiary the
   * label and quaternary the icon; a null secondary or tertiary falls back to the key text, and a
   * null quaternary means no icon.
   */
  private final KeyGroup spec;
  /**
   * Filled lazily by getCachedResult under the instance lock.
   */
  private ColumnValue cachedResult;

  protected AbstractNamedIdItem(
    FieldBuilder builder, IssueField idField, IssueField nameField, TypedKey displayKey, Map nameColumn)
  {
    // Delegates with the default view factory; the map argument becomes the displayed content of
    // displayColumn.
    this(builder, idField, nameField, nameColumn, ViewFactory.DEFAULT,
      new KeyGroup(DefaultFilterSettings.primaryKey, displayKey, ColumnKeys.idStringColumn, ColumnKeys.iconColumn));
  }

  public AbstractNamedIdItem(
    FieldBuilder builder, IssueField idField, IssueField nameField, Map displayedContentNetState,
    ViewFactory viewFactory, KeyGroup spec)
  {
    // Both fields are registered on the builder before either view is made, since the views read
    // them; each is labeled with the builder's name plus " ID" or " name".
    this.idField = (LinkedFieldDescriptor) builder.addIntegerField(idField, builder.getName() + " ID", false, false);
    this.nameField = (LinkedFieldDescriptor) builder.addStringField(nameField, builder.getName() + " name", true, false);
    Artifact attr = builder.getAttribute();
    this.nameColumn = viewFactory.createView(this.idField, attr, this.nameField, this);
    // The primary key is bound to nameField on top of whatever the given map holds, replacing any
    // entry it already had for that key.
    this.displayColumn = viewFactory.createView(this.idField, attr, withEntry(displayedContentNetState,
      DefaultFilterSettings.primaryKey, this.nameField), this);
    this.spec = spec;
  }

  public IssueValueProvider getDisplayColumn() {
    return displayColumn;
  }

  @Override
  public SortOrder getSortOrder() {
    return SortOrder.DEFAULT;
  }

  @Override
  public List getValues() {
    return null;
  }

  @Override
  public Object getValue(TypedKey key, ArtifactValue artifact) {
    // Keys are matched by identity, so an equal but distinct key object falls to the final branch
    // and yields null.
    if (key == idColumn) {
      return getIdFor(artifact);
    } else if (key == DefaultFilterSettings.primaryKey) {
      return nameField.get(artifact);
    } else if (key == idStringColumn) {
      // Goes through idColumn, so the target artifact also yields null here.
      Integer id = (Integer) getValue(idColumn, artifact);
      return id != null ? id.toString() : null;
    } else {
      return null;
    }
  }
  
  public Integer getIdFor(ArtifactValue artifact) {
    // Items whose field value equals the default constant have no id; with the base default of
    // null, this compares against null.
    if (Util.equals(artifact.getFieldValue(), getDefaultValue()))
      return null;
    Integer id = (Integer) idField.get(artifact);
    // A missing id is logged with a stack trace but still returned as null.
    if (id == null)
      Log.warn("constant without id: " + artifact, new Throwable());
    return id;
  }

  public String getNameOf(Artifact artifact) {
    return (String) nameField.loadValue(artifact);
  }

  public Integer getIdOf(Artifact artifact) {
    return getIdFor(artifact.getFieldValue().getArtifactValue());
  }

  @Override
  public final FieldType3 getFieldType() {
    return this;
  }

  @Override
  public ColumnValue createValue(FieldValue v, RenderContext renderContext) {
    // When a subclass defines a default constant, that value gets one shared cached ColumnValue
    // instead of a new one per call.
    Artifact constant = getDefaultValue();
    if (constant != null && Util.equals(constant, v)) {
      ColumnValue cached = getCachedResult();
      if (cached != null)
        return cached;
      else {
        // With assertions off, a missing cached result falls through and the constant is rendered
        // like any other value.
        assert false : v + " " + constant + " " + this;
      }
    }

    ArtifactValue artifact = v.getArtifactValue();
    // Key, sort key and label are all read through getValue with the spec's keys, so a key
    // getValue does not handle yields null.
    String keyValue = getKeyValue(artifact);
    SortKey binding = getBinding(artifact, keyValue);
    String label = getLabelFor(artifact, keyValue);
    // Only a null label is rejected; a null key text is then replaced by the label, e.g. key null
    // and label "Open" give key text "Open".
    if (label == null) throw new InvalidItemException("id = null", artifact);
    keyValue = keyValue != null ? keyValue : label;
    ColumnValue result = buildResult(v, artifact, keyValue, binding, label, getIconFor(artifact));
    return result;
  }

  private String getKeyValue(ArtifactValue artifact) {
    return (String) getValue(spec.primaryKey, artifact);
  }

  private Icon getIconFor(ArtifactValue artifact) {
    return spec.quaternaryKey != null ? (Icon) getValue(spec.quaternaryKey, artifact) : null;
  }

  private SortKey getBinding(ArtifactValue artifact, String keyValue) {
    SortKey binding;
    // Without a secondary key the item sorts by its key text.
    if (spec.secondaryKey == null) binding = SortKey.of(keyValue);
    else binding = SortKey.of(getValue(spec.secondaryKey, artifact));
    return binding;
  }

  protected String getLabelFor(ArtifactValue artifact, String keyValue) {
    String label;
    if (spec.tertiaryKey == null) label = keyValue;
    else label = (String) getValue(spec.tertiaryKey, artifact);
    return label;
  }

  @Override
  public Artifact getDefaultValue() {
    return null;
  }

  public synchronized final ColumnValue getCachedResult() {
    if (cachedResult == null)
      cachedResult = createResult(getDefaultValue());
    return cachedResult;
  }

  protected ColumnValue createResult(Artifact constant) {
    return null;
  }

  /**
   * Creates the column value; subclasses may override to use another value.
   */
  protected ColumnValue buildResult(FieldValue v, ArtifactValue artifact, String keyValue,
    SortKey binding, String label, Icon icon)
  {
    return new ColumnValue(v, keyValue, binding, label, icon);
  }

  public KeyGroup getSpec() {
    return spec;
  }

  @Override
  public final Artifact getSourceArtifact() {
    return nameColumn.getSource();
  }

  @Override
  public UpdateResult collectUpdates(IssueStore store, ProjectGroup group) {
    return collectItems(store, group, displayColumn);
  }

  protected UpdateResult collectItems(IssueStore store, ProjectGroup group, IssueValueProvider valueProvider) {
    ChangeSet2 changes = new ChangeSet2();
    // Each entry goes through addItem, which subclasses may override; the collected changes become
    // one delta.
    for (FieldValues snapshot : (List<FieldValues>) group.getEntries())
      addItem(store, valueProvider, changes, snapshot);
    return changes.toDelta();
  }

  protected final UpdateResult buildRemainder(IssueStore store, ProjectGroup group, IssueValueProvider valueProvider) {
    // Stored items are matched against getFilter, which is null in this class.
    ItemQuery query = store.getStoreView().getReader().createQuery();
    query.setFilter(getFilter());
    // Stored items whose key also appears in the group are kept; the rest are deleted and returned
    // as the result.
    Collection selected = query.select(displayColumn.getSource(), true).getItems();
    Map remaining = Collections15.hashMap();
    for (Iterator ii = selected.iterator(); ii.hasNext();) {
      ArtifactValue artifactValue = (ArtifactValue) ii.next();
      // Stored items with a null key are ignored; items sharing a key keep only the last one read.
      Comparable key = (Comparable) valueProvider.readValue(artifactValue);
      if (key != null) remaining.put(key, artifactValue);
    }
    for (FieldValues snapshot : (List<FieldValues>) group.getEntries()) {
      // Group entries are normalized with the same provider, so both sides must give keys that
      // compare equal; e.g. stored keys A, B, C and group keys A, C leave only B.
      Comparable key = (Comparable) valueProvider.normalizeObject(snapshot);
      if (key == null) continue;
      remaining.remove(key);
    }
    UpdateResult remainingItems = null;
    // Returns null, not an empty result, when every stored key appears in the group.
    if (!remaining.isEmpty()) {
      store.getStoreView().findAll(remaining.values(), valueProvider);
      remainingItems = new UpdateResult(remaining.values());
    }
    return remainingItems;
  }

  protected void addItem(IssueStore store, IssueValueProvider valueProvider, ChangeSet2 changes,
    FieldValues snapshot)
  {
    changes.add(store.updateItemWithSelf(snapshot, valueProvider));
  }

  public final LinkedFieldDescriptor getIdField() {
    return idField;
  }

  /**
   * These helpers return a map with the given map's entries plus the new bindings; a later key
   * equal to an earlier one overwrites it.
   */
  protected static Map withEntry(Map map, RegisteredKey key, FieldBinding binding) {
    Map result = Collections15.hashMap(map);
    result.put(key, binding);
    return result;
  }

  protected static Map withThreeEntries(
    Map map, RegisteredKey key1, FieldBinding binding1, RegisteredKey key2, FieldBinding binding2,
    RegisteredKey key3, FieldBinding binding3)
  {
    Map result = Collections15.hashMap(map);
    result.put(key1, binding1);
    result.put(key2, binding2);
    result.put(key3, binding3);
    return result;
  }

  protected static Map withFiveEntries(
    Map map, RegisteredKey key1, FieldBinding binding1, RegisteredKey key2, FieldBinding binding2,
    RegisteredKey key3, FieldBinding binding3, RegisteredKey key4, FieldBinding binding4,
    RegisteredKey key5, FieldBinding binding5)
  {
    Map result = Collections15.hashMap(map);
    result.put(key1, binding1);
    result.put(key2, binding2);
    result.put(key3, binding3);
    result.put(key4, binding4);
    result.put(key5, binding5);
    return result;
  }

  public Expression getFilter() {
    return null;
  }

  @Override
  public Artifact findArtifact(Integer id) {
    // Only -1 maps to an item, the default constant; id must not be null since it is unboxed.
    if (id.intValue() == -1) {
      return getDefaultValue();
    }
    return null;
  }

  /**
   * The stored items of this kind, those that the store made with this kind's source artifact.
   */
  public List getAllValues() {
    // The Factory service is looked up on each call; the query matches items whose SOURCE
    // attribute equals nameColumn's source.
    Factory store = (Factory) ServiceLocator.get(Factory.class);
    Expression kind = store.getCommandFactory().equalTo(IssueAttributes.SOURCE, getSourceArtifact(), true);
    return store.getQuery().filter(kind).toList();
  }
}
