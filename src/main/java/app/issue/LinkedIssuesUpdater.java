/*
 * Copies a Category into an artifact sink for a workflow action definition: its sort order as the
 * id, its name, and the artifacts of its fields. initialize and applyChanges both go through
 * applyLinks, so they write the same three values. The sort order also serves as the reader's key.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

class LinkedIssuesUpdater extends ArtifactReader<Category> {
  public LinkedIssuesUpdater(WorkflowActionDef def, Artifact artifact, FieldBinding binding) {
    super(artifact, binding);
    owner = def;
  }

  @Override
  public Integer getKey(Category fv) {
    return fv.getSortOrder();
  }

  @Override
  public void initialize(ArtifactSink sink, Category fv, IssueProvider source) {
    applyLinks(sink, fv, source);
  }

  @Override
  public boolean applyChanges(ArtifactSink sink, Category fv, IssueProvider source) {
    return applyLinks(sink, fv, source);
  }

  private boolean applyLinks(ArtifactSink sink, Category fv, IssueProvider source) {
    owner.idGetter.setValue(sink, fv.getSortOrder());
    owner.nameGetter.setValue(sink, fv.getName());
    Artifact[] targets;
    List<ActionField> items = fv.getItems();
    // A null or empty item list writes FieldValue.EMPTY_ARRAY, and the prototype context is not
    // fetched.
    if (items == null || items.isEmpty()) {
      targets = FieldValue.EMPTY_ARRAY;
    } else {
      IssuePrototypeContext context = (IssuePrototypeContext) source.fetchValue(IssuePrototypeContext.PRIVATE_METADATA_KEY);
      CustomFieldManager cfm = context.getCache();
      List<Artifact> targetList = Collections15.arrayList();
      for (ActionField item : items) {
        Artifact targetField;
        IssueField fvField = item.getField();
        // Items without an IssueField get an artifact from the custom field manager; the others
        // get the field config of their owner in the field bindings. An item that resolves to
        // nothing is skipped, so the array can be shorter than the item list.
        if (fvField == null) {
          ConfiguredField f = cfm.createField(item.getId(), null, item.getDisplayName(), null, null);
          if (f == null) {
            assert false : item;
            continue;
          }
          targetField = f.getArtifact();
        } else {
          IssueFieldContext fieldContext = (IssueFieldContext) source.fetchValue(IssueFieldContext.KEY);
          LinkField field = fieldContext.fieldBindings.getFieldOwner(fvField);
          if (field == null) {
            assert false : item;
            continue;
          }
          targetField = field.getFieldConfig();
        }
        targetList.add(targetField);
      }
      targets = targetList.toArray(new Artifact[targetList.size()]);
    }
    owner.fieldsGetter.setValue(sink, targets);
    return !sink.hasErrors();
  }

  final WorkflowActionDef owner;
}
