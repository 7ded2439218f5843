/*
 * Converts between a field's bound array of field values and a list of Revision objects. Reading
 * builds each revision from its value, the factory and the issue's view context. Writing maps each
 * revision back to content through the factory and keeps that content's field value.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

class RevisionArrayConverter extends ArrayConverterBase {
  final CommentAttributes factory;

  public RevisionArrayConverter(CommentAttributes factory, LinkField field) {
    super(field.getFieldConfig());
    this.factory = factory;
  }

  protected List readRevisions(IssueFields2 issue, Bindings bindings) {
    FieldValue[] v = bindings == null ? null : (FieldValue[]) bindings.get(FieldValue[].class);
    // A missing binding and an empty array both give an empty list, never null.
    if (v == null || v.length == 0)
      return Collections15.emptyList();
    List list = Collections15.arrayList(v.length);
    for (FieldValue val : v) {
      // Null entries in the bound array are skipped, so the list can be shorter than the array.
      if (val == null)
        continue;
      Revision revision = Revision.create(val, factory, issue.getViewContext());
      list.add(revision);
    }
    return list;
  }

  @Override
  protected Object write(ValueContext context, List revisions) {
    List list = Collections15.arrayList();
    for (Iterator ii = revisions.iterator(); ii.hasNext();) {
      Revision revision = (Revision) ii.next();
      Artifact artifact = revision.findContent(factory, context);
      // A revision whose content is not found is dropped, so for three revisions with one missing,
      // the result is a two-element array.
      if (artifact != null)
        list.add(artifact.getFieldValue());
    }
    return list.toArray(new FieldValue[list.size()]);
  }

  protected Object convert(IssueFields2 issue, Bindings bindings) {
    return readRevisions(issue, bindings);
  }
}
