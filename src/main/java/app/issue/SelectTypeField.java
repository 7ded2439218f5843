/*
 * Describes cascade-select option records stored as artifacts. Each option has an integer id, an
 * optional order and parent order, a name, a parent reference and a reference to its attribute.
 * create registers these bindings on a FieldBuilder before the constructor wires them in. Queries
 * and writes go through the Factory component looked up in the context. childrenById filters
 * options by owner, attribute and item type and indexes them by id. applyCascade and removeAll
 * write through the reader and add their results to an optional change set.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

class SelectTypeField implements ColumnKeys {
  public static final FieldSetSource EMPTY = FieldSetSource.getDefault();
  final IssueRefField parent;
  final FieldBinding idField;
  final FieldBinding orderField;
  final FieldBinding parentOrderField;
  final FieldBinding nameField;
  final FieldBinding attributeField;
  private final FieldType3 type;
  private final ComponentContext context;
  private final List comparators;
  private final UnderRelation relation = new UnderRelation(this);
  private final ArtifactReader reader;

  private SelectTypeField(IssueRefField parent, FieldBinding idField, FieldBinding orderField, FieldBinding parentOrderField, FieldBinding nameField, FieldBinding attributeField, Artifact selectType, ComponentContext context) {

    this.parent = parent;
    this.idField = idField;
    this.orderField = orderField;
    this.parentOrderField = parentOrderField;
    this.nameField = nameField;
    this.attributeField = attributeField;
    this.context = context;
    type = new ItemNodeFactory(this);
    reader = new IssueRowWriter(this, selectType);
    comparators = Arrays.asList(new TreeGrouping[]{new CascadeComparator()});
  }

  public String displayName(ArtifactValue rec) {
    String name = (String) nameField.get(rec);
    // Falls back to the numeric id text when the option has no name.
    return name != null ? name : idText(rec);
  }

  public String idText(ArtifactValue rec) {
    // Assumes the id is set; unlike displayName, no fallback applies here.
    return ((Integer) idField.loadValueOrFail(rec)).toString();
  }

  public Artifact parentOf(ArtifactValue rec) {
    return (Artifact) parent.get(rec);
  }

  @Override
  public List getValues() {
    return comparators;
  }

  @Override
  public SortOrder getSortOrder() {
    return SortOrder.DEFAULT;
  }

  @Override
  public UpdateResult collectUpdates(IssueStore store, ProjectGroup project) {
    assert false;
    return null;
  }

  @Override
  public Object getValue(TypedKey key, ArtifactValue record) {
    assert false;
    return null;
  }

  @Override
  public Artifact getDefaultValue() {
    return null;
  }

  @Override
  public FieldType3 getFieldType() {
    return type;
  }

  public static SelectTypeField create(ArtifactStore tableConfig, NameNode storageItem, ComponentContext context) {
    // Every binding is registered on one builder under the name selectType. The builder's
    // attribute is both the parent reference's target and the artifact the reader is built for.
    FieldBuilder b = FieldBuilder.create(tableConfig, storageItem, "selectType");
    IssueRefField parent = b.addIssueRef("parent", b.getAttribute());
    FieldBinding idField = b.addIntegerField("id", false);
    FieldBinding orderField = b.addIntegerField("order", true, false);
    FieldBinding parentOrderField = b.addIntegerField("parentOrder", true, false);
    FieldBinding nameField = b.addBinding("name", true);
    FieldBinding attributeField = b.addReferenceAttribute("attribute", ValueTypes.REFERENCE, false, true);
    return new SelectTypeField(parent, idField, orderField, parentOrderField, nameField, attributeField, b.getAttribute(), context);
  }

  public LinkRelation getState() {
    return relation;
  }

  public Expression buildExpression(Artifact number) {
    return attributeField.createCommand(number, commandFactory());
  }

  private CommandFactory commandFactory() {
    return factory().getCommandFactory();
  }

  private Factory factory() {
    Factory value = (Factory) context.getComponent(Factory.ROLE);
    // Without a Factory in the context, assertions fail here; with assertions off, a null surfaces
    // at the first use.
    assert value != null : context;
    return value;
  }

  public Map childrenById(Artifact selectAttribute) {
    CommandFactory commands = commandFactory();
    // The owner comes from the attribute's current state, so the attribute must have a current
    // value.
    Artifact type = (Artifact) selectAttribute.getHistory().getCurrent().get(IssueAttributes.OWNER, Artifact.class);
    Expression expr = commands.equalTo(IssueAttributes.OWNER, type, true);
    expr = commands.and(expr, buildExpression(selectAttribute));
    // Three conditions are combined: the same owner, the same attribute, and an item type equal to
    // this field's source artifact.
    expr = commands.and(expr, commands.equalTo(IssueAttributes.ITEM_TYPE, getSourceArtifact(), true));
    Collection values = factory().getQuery().filter(expr).toList();
    HashMap valuesById = Collections15.hashMap();
    for (ArtifactValue next : (Collection<ArtifactValue>) values) {
      // Options sharing an id overwrite earlier ones, so the map keeps one record per id.
      valuesById.put((Integer) idField.get(next), next);
    }
    return valuesById;
  }

  @Override
  public Artifact getSourceArtifact() {
    return reader.getSource();
  }

  public Artifact resolveArtifact(IssueProvider object, Cascade type) {
    int id = type.getId();
    // An id of -1 means no option and yields null without a lookup.
    if (id == -1)
      return null;
    return object.findIssue(Integer.valueOf(id), reader, type);
  }

  public ArtifactValue applyCascade(IssueStore store, Cascade type, ChangeSet2 changeSet) {
    ComponentPair pair = store.updateItemWithSelf(type, reader);
    // The change set receives the pair as returned, null included; the result is the pair's first
    // element, or null when there is no pair.
    if (changeSet != null)
      changeSet.add(pair);
    return pair == null ? null : (ArtifactValue) pair.getFirst();
  }

  public void removeAll(IssueStore store, Collection clump, ChangeSet2 changeSet) {
    Wcn pair = store.deleteAll(clump, reader);
    if (changeSet != null)
      changeSet.add(pair);
  }
}
