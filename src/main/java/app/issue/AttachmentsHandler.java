/*
 * Links an issue's attachment list between server data and local artifacts. On download, apply
 * turns each attachment in the response into an artifact. It reuses the old artifact at the same
 * position when the table matcher accepts it. Otherwise it maps the author to a known user's
 * primary key and looks the record up through the cache update. On upload, writeTo sorts the
 * changed children into local files still to send and URLs already on the server. It queues
 * uploads only when at least one file is new.
 */
package app.issue;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

class AttachmentsHandler implements LinkField {
  final IssueField attachmentKey;
  final FieldBinding attachmentDescriptor;
  final AttachmentFieldSet context;

  AttachmentsHandler(AttachmentFieldSet context, IssueField attachmentKey, FieldBinding attachmentDescriptor) {

    this.context = context;
    this.attachmentKey = attachmentKey;
    this.attachmentDescriptor = attachmentDescriptor;
  }

  @Override
  public String getKey() {
    return "Attachments";
  }

  @Override
  public void apply(ArtifactSink value, IssueBuilder response, IssueProvider cacheUpdate) {
    // A null value means the response carried no attachment data, so the stored list is left as it
    // is.
    List<Attachment> images = (List<Attachment>) response.getValue(attachmentKey);
    if (images == null) {
      return;
    }
    Artifact[] oldAttachments = (Artifact[]) attachmentDescriptor.getValue(value.getBase());
    Artifact[] newAttachments = new Artifact[images.size()];
    for (int i = 0; i < images.size(); i++) {
      Attachment image = images.get(i);
      AttachmentFields attachment = image.toRecord();
      // Reuse works by position: the i-th new attachment is compared only with the i-th old one. A
      // shift in order therefore sends later entries to the lookup branch unless the matcher still
      // accepts them.
      if (oldAttachments != null && oldAttachments.length > i && context.table.matches(attachment, oldAttachments[i])) {
        newAttachments[i] = oldAttachments[i];
      } else {
        String user = (String) attachment.get(AttachmentFields.USER_STRING);
        if (user != null && user.length() > 0) {
          // replace the author string with the primary key of the matching user, if one is known
          Artifact userArtifact = context.context.findUser(user, cacheUpdate.getCache());
          if (userArtifact != null) {
            ArtifactValue key = userArtifact.getHistory().getCurrent();
            if (key != null) {
              String userName = (String) context.context.getValue(DefaultFilterSettings.primaryKey, key);
              if (userName != null && userName.length() > 0) {
                attachment.put(AttachmentFields.USER_STRING, userName);
              }
            }
          }
        }
        Artifact artifact = cacheUpdate.findIssue(attachment, context.table, attachment);
        newAttachments[i] = artifact;
      }
    }
    // The new array replaces the old value as a whole, so attachments absent from the response
    // drop out of the issue.
    attachmentDescriptor.setValue(value, newAttachments);
  }

  @Override
  public FieldType getFieldConfig() {
    return attachmentDescriptor.getFieldConfig();
  }

  @Override
  public FieldBinding getFieldStorage() {
    return attachmentDescriptor;
  }

  @Override
  public Collection getRequiredFieldKeys() {
    return Collections.emptyList();
  }

  @Override
  public String getLinkName() {
    return "Attachments";
  }

  @Override
  public boolean matches(FieldValue current, Map map) {
    // Reports a change when the attachment order differs, as judged by LinkedFieldDescriptor.
    return LinkedFieldDescriptor.isOrderChanged(attachmentDescriptor, current, map);
  }

  @Override
  public void applyTo(SyncState localContext, ArtifactSink value, IssueSession store) {
  }

  @Override
  public void writeTo(IssueRequestParams params, Map changes, ArtifactValue value) {
    // Nothing is written unless the change map holds bindings under the attachment descriptor's
    // key.
    Bindings bindings = (Bindings) changes.get(attachmentDescriptor.getKey2());
    if (bindings == null) {
      return;
    }
    FieldValue[] children = (FieldValue[]) bindings.get(FieldValue[].class);
    assert children != null : bindings;
    List<String> url = Collections15.arrayList();
    List<File> files = Collections15.arrayList();
    FileLocations ids = (FileLocations) ServiceLocator.get(FileLocations.class);
    for (FieldValue child : children) {
      ArtifactValue rec = child.getArtifactValue();
      String path = (String) context.uploadPathColumn.getValue(rec);
      Integer order = (Integer) context.orderColumn.getValue(rec);
      // A stored upload path together with a negative order marks a local file not yet sent; the
      // path is resolved inside the upload directory.
      if (path != null && order != null && order < 0) {
        // upload
        files.add(new File(ids.getUploadDir(), path));
      } else {
        // Every other child counts as already on the server, and its URL is kept if it has one.
        String fileUrl = (String) context.fileUrlColumn.getValue(rec);
        if (fileUrl != null) {
          url.add(fileUrl);
        }
      }
    }
    // Uploads are queued only when a new file exists; the known URLs and all children go along to
    // the upload handler.
    if (files.size() > 0) {
      params.addUploads(files, url, new AttachmentUploadHandler(context, children));
    }
  }
}
