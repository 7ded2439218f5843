/*
 * Maps numbered, named server entities onto local store items of one kind, the kind whose source
 * artifact is rootLevel, grouped under a project item reached through the hierarchy field.
 * collectUpdates finds the project's context item and queries the stored items under it. It
 * indexes them by id into a map that the store context holds only while the group's entries are
 * resolved. It then handles the stored items that no entry matched, and returns the collected
 * change set as a delta. The remaining methods read the id, name and hierarchy fields bound in the
 * constructor to build pointers, values and lists.
 */
package app.issue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public abstract class AbstractMappedEntityProvider implements ColumnKeys, ProjectResolver {
  /**
   * Key under which collectUpdates places the id-to-item map in the store context for
   * resolveLinks; it is set back to null once resolveLinks returns or throws.
   */
  static final TypedKey mappedEntitiesKey = TypedKey.create("SYNCMETA_MAPPED_ENTITIES");

  final FieldBinding idField;
  final FieldBinding nameField;
  final FieldBinding hierarchyField;
  public final Artifact rootLevel;

  final ProjectItem mappingSource;
  public final ViewFactory2 idColumn;
  private final IssueValueProvider groups;

  /**
   * The name and id fields are built on the given builder, while the hierarchy field is supplied
   * by the caller. idColumn is created last because it needs both idField and rootLevel.
   */
  public AbstractMappedEntityProvider(FieldBuilder builder, ProjectItem mappingSource, FieldBinding hierarchyField) {
    this.mappingSource = mappingSource;
    nameField = builder.addBinding("name", false);
    idField = builder.addIntegerField("id", null, true, true);
    this.hierarchyField = hierarchyField;

    rootLevel = builder.getAttribute();
    idColumn = idField.createBinding(rootLevel);
    this.groups = new IntegerValueHandler2(this);
  }

  /**
   * Whether the sink's item is one of the entities of this provider.
   */
  public boolean canWrite(ArtifactSink sink) {
    return Util.equals(sink.get(IssueAttributes.SOURCE), rootLevel);
  }

  protected FieldBinding getNameField() {
    return nameField;
  }

  @Override
  public UpdateResult collectUpdates(IssueStore backend, ProjectGroup group) {
    Artifact level = rootLevel;

    // The project's context item is looked up by project name in the mapping source's key column;
    // without it the store has nothing for this project, so no update is made.
    FieldValue rootContext = backend.lookup(group.getProjectName(), mappingSource.keyColumn);

    // no data given
    if (rootContext == null)
      return null;

    ChangeSet2 contract = new ChangeSet2();
    Set<String> knownNames = Collections15.hashSet();

    // Starts with every stored item under the context. resolveLinks removes the matched ones and
    // collectUnmapped handles what is left, in query order because the set is linked.
    LinkedHashSet<FieldValue> unknown = Collections15.linkedHashSet();
    // Maps an id to the first stored item that has it; later items with the same id are only
    // logged by collectArtifacts.
    HashMap<Integer, ArtifactValue> nonNewArtifacts = Collections15.hashMap();
    collectArtifacts(backend, rootContext, unknown, nonNewArtifacts);

    final ContextHolder contextAttribute = backend.newContext();
    // Resolved artifacts are cleared before and after this pass, so each resolution works only
    // with what it resolves itself.
    ArtifactResolver.clearResolvedArtifacts(contextAttribute, level);
    contextAttribute.put(mappedEntitiesKey, nonNewArtifacts);
    // The finally block takes the map out of the context even if resolution throws, so the map
    // never outlives this call.
    try {
      resolveLinks(backend, group, rootContext, contract, unknown, knownNames);
    } finally {
      contextAttribute.put(mappedEntitiesKey, null);
    }

    collectUnmapped(backend, contract, unknown, knownNames);

    ArtifactResolver.clearResolvedArtifacts(contextAttribute, level);

    return contract.toDelta();
  }

  /**
   * Each leftover item whose name matches an entry's name gets a LinkRefreshAction queued with 5
   * and stays in unknown. Any other item, including an unnamed one, goes through
   * runWithTransaction with its id and is removed through the iterator. Example: if the entries
   * are named "A", an unmatched stored "A" is queued, while "B" is handled at once.
   */
  private void collectUnmapped(IssueStore backend, ChangeSet2 contract, Collection<FieldValue> unknown, Set<String> knownNames) {
    Factory create = backend.getBackend();
    for (Iterator<FieldValue> iter = unknown.iterator(); iter.hasNext();) {
      FieldValue fw = iter.next();
      ArtifactValue fresh = fw.getArtifactValue();
      String name = (String) nameField.get(fresh);
      if (name != null && knownNames.contains(name)) {
        // refreshed later on the background queue
        FieldUtils.submit(5, new LinkRefreshAction(this, create, fw, contract));
      } else {
        contract.add(backend.runWithTransaction(fresh, (Integer) idField.get(fresh), groups));
        iter.remove();
      }
    }
  }

  /**
   * Every entry's cached pair is added to the contract, even a null one. The stored field values
   * that entries match are removed from unknown, and only names of matched entries are recorded.
   */
  private void resolveLinks(IssueStore backend, final ProjectGroup group, FieldValue rootContext, ChangeSet2 contract, Collection<FieldValue> unknown, Set<String> knownList) {
    List<FieldValues> removedList = group.getEntries();
    IssueIdColumn context = newContext(rootContext);
    for (FieldValues etree : removedList) {
      // The secondary key holds the entry's id; the assertion checks this only when assertions are
      // enabled.
      String id = (String) etree.get(DefaultFilterSettings.secondaryKey);
      assert id != null : etree;
      // The first element of the returned pair is the store item that the entry resolved to; a
      // null pair matched nothing and records no name.
      ComponentPair old = backend.updateItemWithSelf(etree, context);
      contract.add(old);
      if (old != null) {
        final ArtifactValue artifact = (ArtifactValue) old.getFirst();
        if (artifact != null) {
          FieldValue fw = artifact.getFieldValue();
          if (!fw.isNew())
            unknown.remove(fw);
        }
        String name = (String) etree.get(DefaultFilterSettings.primaryKey);
        if (name != null)
          knownList.add(name);
      }
    }
  }

  /**
   * Queries the items under rootLevel, with the project context stored into the query through the
   * hierarchy field. Every result goes to out, but only results with an id go to outResolved. An
   * item without an id can therefore still end up in collectUnmapped, with a null id.
   */
  private void collectArtifacts(IssueStore backend, FieldValue rootContext, Collection<FieldValue> out,
    Map<Integer, ArtifactValue> outResolved)
  {
    ItemQuery query = backend.createQuery().under(rootLevel, true);
    hierarchyField.storeValue(query, rootContext);
    for (ArtifactValue artifact : (Collection<ArtifactValue>) (Collection) query.getResults()) {
      out.add(artifact.getFieldValue());
      Integer id = (Integer) idField.get(artifact);
      if (id != null) {
        if (!outResolved.containsKey(id)) {
          outResolved.put(id, artifact);
        } else {
          Log.warn("duplicate artifacts for id " + id);
        }
      }
    }
  }

  @Override
  public Artifact getSourceArtifact() {
    return rootLevel;
  }

  protected IssueIdColumn newContext(FieldValue rootContext) {
    return new IssueIdColumn(this, rootContext);
  }

  /**
   * idStringColumn and queryIdColumn both give the decimal id or null. idStringColumn is compared
   * by identity, queryIdColumn with equals. Unknown keys give null.
   */
  @Override
  public Object getValue(TypedKey key, ArtifactValue artifact) {
    if (key == ColumnKeys.idColumn)
      return getId(artifact);
    if (key == DefaultFilterSettings.primaryKey)
      return nameField.get(artifact);
    if (key == idStringColumn) {
      Integer val = (Integer) getValue(ColumnKeys.idColumn, artifact);
      return val != null ? val.toString() : null;
    }
    if (queryIdColumn.equals(key)) {
      Integer id = getId(artifact);
      return id != null ? String.valueOf(id) : null;
    }
    return null;
  }

  public abstract SortKey createFor(ArtifactValue entity);

  public Integer getId(ArtifactValue artifact) {
    return (Integer) idField.get(artifact);
  }

  public Integer getIdOf(Artifact artifact) {
    return getId(artifact.getFieldValue().getArtifactValue());
  }

  public IssuePointer createEntity(ArtifactValue artifact) {
    // The entity type comes from the item's hierarchy value through mappingSource, so the item
    // must have a hierarchy value. The name and id are read from the item itself.
    FieldValueSetter keyValue = getEntityType((Artifact) hierarchyField.getValue(artifact));
    return new IssuePointer(this, keyValue, (String) nameField.get(artifact), getId(artifact));
  }

  private FieldValueSetter getEntityType(Artifact mappingContext) {
    return mappingSource.createSetter(mappingContext.getFieldValue().getArtifactValue());
  }

  /**
   * Builds a pointer with no id, for an entity known only by name and type.
   */
  public IssuePointer createNamed(FieldValueSetter eftype, String name) {
    return new IssuePointer(this, eftype, name, null);
  }

  protected final ColumnSpec createLinkedItem(IssueField name, FieldBuilder builder, String caption, Artifact sourceSet,
                                              ExcludedValueRenderer source, IssueField targetKey)
  {
    // An array field named after the issue field, whose elements are items of this provider's
    // kind.
    FieldBinding field = builder.addArrayField(name.getName(), rootLevel);
    return new ListValueField(this, field, name, caption, sourceSet, source, targetKey);
  }

  public Collection convertAll(Collection<Artifact> artifacts) {
    // Ids come out in the collection's order, and items without an id are skipped. Three artifacts
    // where one lacks an id therefore give a list of two.
    List<Integer> out = Collections15.arrayList(artifacts.size());
    for (Artifact a : artifacts) {
      Integer id = getId(a.getFieldValue().getArtifactValue());
      if (id != null)
        out.add(id);
    }
    return out;
  }


  public Artifact getSourceOf(FieldValue2 issueObject) {
    // Only a ValueAttribute carries a source artifact; any other value, or null, gives null.
    if (issueObject instanceof ValueAttribute)
      return ((ValueAttribute) issueObject).value;
    else
      return null;
  }

  /**
   * The project that the value's item names in the hierarchy field.
   */
  public Artifact getProject(ColumnValue value) {
    Artifact item = value.getArtifact();
    return item == null ? null : (Artifact) hierarchyField.loadValue(item);
  }

  protected abstract boolean accepts(ArtifactSink ts);

  /**
   * The stored items of this kind, those that the store made with this kind's source artifact;
   * only named ones (the item that stands for none has no name).
   */
  public List getAllValues() {
    Factory store = (Factory) ServiceLocator.get(Factory.class);
    Expression kind = store.getCommandFactory().equalTo(IssueAttributes.SOURCE, getSourceArtifact(), true);
    List values = store.getQuery().filter(kind).toList();
    for (Iterator ii = values.iterator(); ii.hasNext();)
      if (nameField.get((ArtifactValue) ii.next()) == null)
        ii.remove();
    return values;
  }
}
