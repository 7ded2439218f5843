package app.issue;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.almworks.util.detach.Lifespan;

/**
 * Helpers for text documents.
 */
public class DocumentUtil {
  public static String getText(Document document) {
    try {
      return document.getText(0, document.getLength());
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Replaces the whole text of the document.
   */
  public static void setText(Document document, String text) {
    try {
      document.remove(0, document.getLength());
      document.insertString(0, text, null);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Refreshes the listener on every change of the document's text while the lifespan lasts.
   */
  public static void addListener(Lifespan life, Document document, Refreshable listener) {
    DocumentUtils.addChangeListener(life, document, listener);
  }
}
