/*
 * Converts between an array of field values and a list of attachments for one field type.
 * `convert` takes the `FieldValue[]` found in the bindings (or null when there are no bindings)
 * and passes it to the resolver. `write` uploads each attachment and collects the field value of
 * each artifact produced.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

class IssueArrayConverter extends ArrayConverterBase {
  final AttachmentFieldSet resolver;

  IssueArrayConverter(AttachmentFieldSet resolver2, FieldType field) {
    super(field);
    resolver = resolver2;
  }

  protected List getIssueList(IssueFields2 fields, Bindings bindings) {
    FieldValue[] source = bindings != null ? (FieldValue[]) bindings
      .get(FieldValue[].class) : null;
    return resolver.toAttachments(source);
  }

  @Override
  protected Object write(ValueContext valueSet, List availability)
  {
    List list = Collections15.arrayList();
    for (Iterator iterator = availability.iterator(); iterator.hasNext();)
    {
      Attachment2 issue = (Attachment2) iterator.next();
      Artifact pool = issue.upload(resolver, valueSet);
      // An attachment whose upload returns null is dropped, so the returned array can be shorter
      // than the list; for example, three attachments with one failed upload give two values.
      if(pool != null)
        list.add(pool.getFieldValue());
    }
    return list.toArray(new FieldValue[list.size()]);
  }

  protected Object convert(IssueFields2 fields, Bindings bindings) {
    return getIssueList(fields, bindings);
  }

}
