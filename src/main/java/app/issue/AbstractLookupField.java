/*
 * Models a lookup field whose items are artifacts under a root: two field bindings read each
 * item's display name and its lookup artifact, and a "None" option is built on demand.
 * populateWithCallback syncs stored items with a list of names. It queries items under the root
 * and keeps those that pass the completion expression. It then writes one entry per incoming name,
 * with the name's position as its order, and deletes every found item whose name was not supplied.
 * Root lookup and key resolution both go through the IssueKeyResolver created in the constructor.
 */
package app.issue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public abstract class AbstractLookupField implements ColumnKeys {
  /**
   * Numeric part of the keys built by createValue and createValueFor, and what getId returns
   * unless a subclass overrides it.
   */
  protected static final int NONE_ID = -32767;
  final FieldBinding abvFunction;
  /**
   * Sort key of the None option, built from the smallest int value.
   */
  private static final SortKey EMPTY_KEY = SortKey.of(Integer.MIN_VALUE);
  final FieldBinding nameFunction;
  private final IssueKeyResolver rootModel;
  private final FieldType3 lifecycle;
  private final ComponentContext ctx;
  private ColumnValue noneOption = null;
  final Artifact defaultValue;

  protected AbstractLookupField(FieldBinding nameFunction, FieldBinding abvFunction, Artifact parent, ComponentContext ctx,
    Artifact defaultValue)
  {
    this.abvFunction = abvFunction;
    this.defaultValue = defaultValue;
    this.ctx = ctx;
    this.nameFunction = nameFunction;
    lifecycle = new ArtifactLabelProvider(this);
    // The parent becomes the resolver's source, which is what getRootValue and getSourceArtifact
    // return.
    rootModel = new IssueKeyResolver(this, parent);
  }

  public ColumnValue getNoneOption() {
    // Created on the first request and reused afterwards, so every call returns the same instance.
    if (noneOption == null)
      noneOption = new ColumnValue(defaultValue, "None", EMPTY_KEY, "_no_option_", null);
    return noneOption;
  }

  public String getName(ArtifactValue itemValue) {
    // The cast assumes the name binding yields a String for every item value.
    return (String) nameFunction.get(itemValue);
  }

  public String nameOf(Artifact itemArtifact) {
    return getName(itemArtifact.getFieldValue().getArtifactValue());
  }

  final Artifact lookupValue(ArtifactValue itemValue) {
    return (Artifact) abvFunction.get(itemValue);
  }

  public Artifact getRootValue() {
    return rootModel.getSource();
  }

  /**
   * The base version ignores its argument and returns NONE_ID for every value.
   */
  protected int getId(ArtifactValue itemValue) {
    return NONE_ID;
  }

  @Override
  public Artifact getSourceArtifact() {
    return rootModel.getSource();
  }

  @Override
  public SortOrder getSortOrder() {
    return SortOrder.DEFAULT;
  }

  @Override
  public List getValues() {
    return null;
  }

  protected SortKey toKey(ArtifactValue value) {
    // Keys come from the display name, so two items with the same name get equal keys.
    return SortKey.of(getName(value));
  }

  protected Expression buildCompletionSource(Artifact parent) {
    Factory factory = (Factory) ctx.getComponent(Factory.ROLE);
    // The factory is looked up by role; with assertions on, a missing factory fails and reports
    // the context.
    assert factory != null : ctx;
    CommandFactory db = factory.getCommandFactory();
    // Matches items that satisfy the lookup binding's command for the parent and are not matched
    // by IssueMatcher on this field.
    return db.and(abvFunction.createCommand(parent, db), db.negate(new IssueMatcher(this)));
  }

  @Override
  public Artifact getDefaultValue() {
    return defaultValue;
  }

  @Override
  public UpdateResult collectUpdates(IssueStore store, ProjectGroup context) {
    // Loading from a group is not supported here: this asserts and returns null.
    assert false;
    return null;
  }

  @Override
  public Object getValue(TypedKey key, ArtifactValue value) {
    // Only displayStringColumn is supported. Other keys assert and yield null.
    if (displayStringColumn.equals(key))
      return nameFunction.get(value);
    else {
      assert false;
      return null;
    }
  }

  @Override
  public FieldType3 getFieldType() {
    return lifecycle;
  }

  protected boolean accepts(ArtifactSink ai, ArtifactKey key, IssueProvider baseline) {
    return false;
  }

  protected String normalizeName(String name) {
    return name;
  }

  public Artifact createValue(String name, FieldType type, IssueProvider baseline) {
    ArtifactKey key = new ArtifactKey(name, type, NONE_ID);
    return baseline.findIssue(key, rootModel, key);
  }

  public Artifact createValueFor(ComponentContext context, String name, FieldType type) {
    return rootModel.resolveKey(new ArtifactKey(name, type, NONE_ID), new ContextHolder(context, Collections15.hashMap()));
  }

  public void populate(ConfiguredField field, IssueStore store, Collection<String> items,
    ChangeSet2 changeSet)
  {
    populateWithCallback(field, store, items, changeSet, null);
  }

  public void populateWithCallback(ConfiguredField field, IssueStore store, Collection<String> values,
    ChangeSet2 changeSet, ComponentVisitor foundRemainingCallback)
  {
    ItemQuery query = ItemQuery.create(store.getBackend());
    Artifact fieldArtifact = field.getArtifact();
    query.forField(fieldArtifact);
    query.under(rootModel.getSource(), true);
    // Items under the root that fail the completion expression are dropped here and are never
    // touched by the rest of this method.
    Collection<ArtifactValue> foundItems = query.result().filter(buildCompletionSource(fieldArtifact)).result();
    Map<String, ArtifactValue> remainingArtifacts = Collections15.hashMap();
    // Keyed by name: if two found items share a name, the later one replaces the earlier one in
    // the map, so only one of them can be deleted below.
    for (ArtifactValue key : foundItems)
      remainingArtifacts.put((String) nameFunction.get(key), key);
    int orderIndex = 0;
    for (String state : values) {
      // Removing the name keeps any found item that is listed again; whatever is left in the map
      // afterwards is scheduled for deletion.
      remainingArtifacts.remove(state);
      // The order is the position in the input, e.g. ["Open", "Closed"] gives Open 0 and Closed 1.
      ComponentPair value = store.updateItemWithSelf(new ArtifactKey(state, fieldArtifact, orderIndex), rootModel);
      changeSet.add(value);
      orderIndex++;
    }
    // The callback sees the leftover map before deletion and is called only when something is left
    // over.
    if (foundRemainingCallback != null && !remainingArtifacts.isEmpty()) {
      foundRemainingCallback.accept(remainingArtifacts);
    }
    // Runs even when nothing is left over, with an empty collection.
    changeSet.add(store.deleteAll(remainingArtifacts.values(), rootModel));
  }

  /**
   * Results follow the input order. Each goes through getValue, so only displayStringColumn
   * yields values.
   */
  public List valuesFor(TypedKey key, Collection artifacts) {
    // Sized to the input, since exactly one result is added per artifact.
    List values = Collections15.arrayList(artifacts.size());
    for (Object artifact : artifacts) {
      Artifact item = (Artifact) artifact;
      values.add(getValue(key, item.getFieldValue().getArtifactValue()));
    }
    return values;
  }
}
