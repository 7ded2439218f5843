/*
 * Copies a filter value by merging two lists. From the destination's value it keeps the
 * attachments that `DEFAULT_RENDERER` accepts, and from the value under `clauseKey` the ones it
 * rejects. The merged list is then saved back under `clauseKey` through a fresh context.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

class LinkCopyAction extends CopyOperation {
  final AttachmentFieldSet resolver;

  LinkCopyAction(AttachmentFieldSet resolver2) {
    resolver = resolver2;
  }

  public boolean copyLinks(FilterOperator descriptor, ObservableHandle clauseKey, SessionContext source,
    SessionContext destination)
  {
    copyLinkValues(descriptor, clauseKey, source, destination);
    // Always reports success.
    return true;
  }

  public void copyLinkValues(FilterOperator descriptor, ObservableHandle clauseKey, SessionContext source,
    SessionContext destination)
  {
    List list = (List)descriptor.getValue(clauseKey);
    List merged = Collections15.arrayList();
    merged.addAll(Attachment2.DEFAULT_RENDERER.filter((List)descriptor.getValue(destination)));
    merged.addAll(Attachment2.DEFAULT_RENDERER.negate().filter(list));
    SessionContext mergedContext = new SessionContext();
    descriptor.setValue(mergedContext, merged);
    descriptor.save(clauseKey, mergedContext);
  }
}
