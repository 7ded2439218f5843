/*
 * Builds a nested column value for a select item from the item's display name, id text and order.
 * When the item has a parent, the parent is rendered first through this same factory and becomes
 * the parent of the new node.
 */
package app.issue;

class ItemNodeFactory implements FieldType3 {
  final SelectTypeField owner;

  ItemNodeFactory(SelectTypeField owner) {
    this.owner = owner;
  }

  @Override
  public ColumnValue createValue(FieldValue issue, RenderContext ctx) {
    ArtifactValue item = issue.getArtifactValue();
    Artifact fieldKey = owner.parentOf(item);
    NestedItem p = null;
    // Rendering the parent with this factory repeats the step up the chain of parents, and a
    // top-level item gets a null parent.
    if (fieldKey != null)
      p = (NestedItem) ctx.render(fieldKey, this);
    return NestedItem.create(issue, owner.displayName(item), owner.idText(item), p, (Integer) owner.orderField.get(item));
  }
}
