package app.issue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

import org.almworks.util.Collections15;

/**
 * The files of an attach dialog, as a list model.
 */
public class FileModel extends AbstractListModel {
  private final List files = Collections15.arrayList();

  public static FileModel create() {
    return new FileModel();
  }

  /**
   * Replaces the files; a null array leaves the model empty.
   */
  public void setFiles(File[] newFiles) {
    int old = files.size();
    files.clear();
    if (old > 0)
      fireIntervalRemoved(this, 0, old - 1);
    if (newFiles != null && newFiles.length > 0) {
      files.addAll(Arrays.asList(newFiles));
      fireIntervalAdded(this, 0, newFiles.length - 1);
    }
  }

  public List getFiles() {
    return Collections15.arrayList(files);
  }

  public int getSize() {
    return files.size();
  }

  public Object getElementAt(int index) {
    return files.get(index);
  }
}
