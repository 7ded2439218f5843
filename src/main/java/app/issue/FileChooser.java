package app.issue;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.almworks.util.Collections15;

/**
 * Lets the user pick files, starting in the folder last used for the same kind of choice.
 */
public class FileChooser {
  private FileChooser() {
  }

  /**
   * The chosen files, leaving out those larger than maxSize bytes, of which the user is told; null
   * when the choice is cancelled or nothing is left.
   */
  public static File[] chooseFiles(Component parent, ChooserKind kind, boolean multiple, long maxSize) {
    JFileChooser chooser = new JFileChooser(kind.getLastFolder());
    chooser.setMultiSelectionEnabled(multiple);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
      return null;
    File[] chosen = multiple ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
    if (chosen.length > 0 && chosen[0] != null)
      kind.setLastFolder(chosen[0].getParentFile());
    List files = Collections15.arrayList();
    StringBuilder tooLarge = new StringBuilder();
    for (int i = 0; i < chosen.length; i++) {
      if (chosen[i] == null)
        continue;
      if (chosen[i].length() > maxSize)
        tooLarge.append('\n').append(chosen[i].getName());
      else
        files.add(chosen[i]);
    }
    if (tooLarge.length() > 0)
      JOptionPane.showMessageDialog(parent, "These files are larger than " + Formats.formatSize(maxSize)
        + " and are left out:" + tooLarge, "Files Too Large", JOptionPane.WARNING_MESSAGE);
    return files.isEmpty() ? null : (File[]) files.toArray(new File[files.size()]);
  }
}
