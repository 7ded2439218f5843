package app.issue;

import org.almworks.util.TypedKey;

/**
 * Is told when the upload of an issue starts and when it ends. The program registers one in the
 * connection's container under ROLE when it shows upload states.
 */
public interface UploadListener {
  TypedKey ROLE = TypedKey.create("uploadListener");

  void onUploadState(FieldValue issue, UploadState state);
}
