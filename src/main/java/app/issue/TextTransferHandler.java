/*
 * Copy-only transfer handler for text components. Export offers the selected text as a string.
 * Import prefers a list of create requests in the cards flavor and otherwise pastes plain text
 * through the component's editor kit. With multiValue true, a dropped card replaces the whole
 * text. With multiValue false, card names are appended after the existing text, separated by ", ".
 */
package app.issue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class TextTransferHandler extends TransferHandler {
  private final boolean multiValue;

  public TextTransferHandler(boolean multiValue) {
    this.multiValue = multiValue;
  }

  public int getSourceActions(JComponent c) {
    // Only COPY is offered, and exportDone does nothing, so the source text is never removed.
    return COPY;
  }

  protected Transferable createTransferable(JComponent c) {
    JTextComponent tc = ((JTextComponent) c);
    String selected = tc.getSelectedText();
    // An empty or missing selection yields null, so nothing is exported.
    return selected == null || selected.length() == 0 ? null : new StringSelection(selected);
  }

  protected void exportDone(JComponent source, Transferable data, int action) {
  }

  public boolean importData(JComponent comp, Transferable t) {
    JTextComponent tc = (JTextComponent) comp;
    // If the cards flavor reads as null, the import falls back to plain text. An unsupported
    // flavor or an I/O failure returns false.
    List<CreateRequest> creates = (List<CreateRequest>) Flavors.CARDS.read(t);
    if (creates != null) {
      if (multiValue)
        return setSingle(tc, creates);
      else
        return insertAppended(tc, creates);
    } else {
      try {
        return pasteText(tc, (String) t.getTransferData(DataFlavor.stringFlavor));
      } catch (UnsupportedFlavorException e) {
        return false;
      } catch (IOException e) {
        return false;
      }
    }
  }

  private boolean insertAppended(JTextComponent tc, List<CreateRequest> creates) {
    try {
      Document doc = tc.getDocument();
      int cutPos = doc.getLength();
      int substPos = 0;
      String currentValue = null;
      // Trailing commas, semicolons and whitespace are trimmed before appending. For "ABC-1, "
      // (length 7), the scan skips index 6 and index 5 and stops at '1' at index 4. That gives
      // substPos 5, the tail is removed, and ", ABC-2" is inserted, giving "ABC-1, ABC-2".
      if (cutPos > 0) {
        currentValue = doc.getText(0, cutPos);
        int i = currentValue.length() - 1;
        while (i >= 0) {
          char ch = currentValue.charAt(i);
          if (ch != ',' && ch != ';' && !Character.isWhitespace(ch))
            break;
          i--;
        }
        substPos = i + 1;
      }
      String insert = joinNames(creates, currentValue);
      // The emptiness check comes before the removal, so when nothing new is added the document,
      // including its trailing separators, stays as it was.
      if (insert.isEmpty())
        return false;
      if (substPos < cutPos)
        doc.remove(substPos, cutPos - substPos);
      // An empty document gets the names with no leading separator.
      if (substPos > 0)
        insert = ", " + insert;
      doc.insertString(substPos, insert, new SimpleAttributeSet());
      return true;
    } catch (BadLocationException e) {
      Log.error(e);
      return false;
    }
  }

  private boolean setSingle(JTextComponent tc, List<CreateRequest> creates) {
    // Exactly one request is needed. Any other count leaves the text unchanged and returns false.
    if (creates.size() != 1)
      return false;
    String name = joinNames(Collections15.list(new CreateRequest[]{creates.get(0)}), null);
    if (name.isEmpty())
      return false;
    tc.setText(name);
    return true;
  }

  private static String joinNames(List<CreateRequest> creates, String currentValue) {
    // Keys already found in the current text seed the visited set, so a name is skipped if the
    // text already contains it or if it appeared earlier in the list.
    Set<String> visited = currentValue != null
      ? Collections15.hashSet(IssueKeyText.findKeys(currentValue))
      : Collections15.<String>hashSet();
    StringBuffer sb = new StringBuffer();
    for (CreateRequest cr : creates) {
      IssueFieldContext context = IssueFieldContext.fromCreateRequest(cr);
      // Requests without a field context, or without a non-empty name, are skipped.
      if (context == null)
        continue;
      String name = (String) cr.getValue(context.getLinkContext().key);
      if (name == null || name.length() <= 0 || !visited.add(name))
        continue;
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(name);
    }
    String insert = sb.toString();
    return insert;
  }

  private boolean pasteText(JTextComponent tc, String content) {
    int selStart = tc.getSelectionStart();
    int selLen = tc.getSelectionEnd() - selStart;
    EditorKit ek = tc.getUI().getEditorKit(tc);
    Document doc = tc.getDocument();
    // The selection is removed first, and the content is read in at its start. A failed removal is
    // only logged, and the read still runs.
    if (selLen > 0) {
      try {
        doc.remove(selStart, selLen);
      } catch (BadLocationException e) {
        Log.error(e);
      }
    }
    StringReader in = null;
    try {
      in = new StringReader(content);
      ek.read(in, doc, selStart);
    } catch (IOException e) {
      Log.error(e);
      return false;
    } catch (BadLocationException e) {
      Log.error(e);
      return false;
    } finally {
      IoHelper.closeQuietly(in);
    }
    return true;
  }

  public boolean canImport(JComponent comp, DataFlavor[] flavors) {
    JTextComponent tc = (JTextComponent) comp;
    // Disabled or read-only components refuse every drop, whatever the flavors.
    if (!tc.isEnabled() || !tc.isEditable())
      return false;
    for (DataFlavor flavor : flavors) {
      if (DataFlavor.stringFlavor.equals(flavor))
        return true;
      if (Flavors.CARDS.getFlavor().equals(flavor))
        return true;
    }
    return false;
  }
}
