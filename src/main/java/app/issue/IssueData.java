package app.issue;

import java.util.Collection;
import java.util.List;

/**
 * The local data of an issue that waits for upload: field values and properties under their
 * keys, and the change records (such as new comments) made since the last download.
 */
public interface IssueData {
  /**
   * Drops the field values under the keys, once they have been uploaded.
   */
  void removeValues(Collection keys);

  /**
   * Drops the properties under the keys, once they have been uploaded.
   */
  void removeParams(Collection keys);

  List getChanges();

  FieldSet getStorageSet();
}
