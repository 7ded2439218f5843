/*
 * Background SOAP request that collects the attachments delivered to it and exposes its size limit
 * through releaseContext. The list is created on the first addAttachment, and getAttachments
 * returns an empty list until then.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class AttachmentsRequest extends BackgroundTask2 {
  private final int maxAttachments;
  private List/*<AttachmentFields>*/ attachments = null;

  public AttachmentsRequest(ContextProviderSet set, int maxAttachments, ContentSource source) {
    super(SoapMethod.GET_ATTACHMENTS, set, source);
    this.maxAttachments = maxAttachments;
  }

  public Collection getAttachments() {
    return attachments == null ? Collections15.emptyList() : attachments;
  }

  /**
   * Synchronized, so concurrent deliveries cannot both create the list or interleave their adds.
   */
  public synchronized void addAttachment(AttachmentFields result) {
    if (attachments == null)
      attachments = Collections15.arrayList();
    attachments.add(result);
  }

  public int releaseContext() {
    return maxAttachments;
  }
}
