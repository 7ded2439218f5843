package app.issue;

import java.util.List;

/**
 * A comment revision that an edit replaces in the list of revisions under merge.
 */
interface MergeResolution {
  MergeResolution replaceWith(String name, ColumnValue ownerRef, ColumnValue editorRef, List list);
}
