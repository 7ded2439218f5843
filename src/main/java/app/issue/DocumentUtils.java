package app.issue;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Listening to text documents.
 */
public class DocumentUtils {
  private DocumentUtils() {
  }

  /**
   * Refreshes the listener on every change of the document's text, until the lifespan ends.
   */
  public static void addChangeListener(Lifespan life, final Document document, final Refreshable listener) {
    if (life.isEnded())
      return;
    final DocumentListener documentListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        listener.refresh();
      }

      public void removeUpdate(DocumentEvent e) {
        listener.refresh();
      }

      public void changedUpdate(DocumentEvent e) {
        listener.refresh();
      }
    };
    document.addDocumentListener(documentListener);
    life.add(new Detach() {
      protected void doDetach() {
        document.removeDocumentListener(documentListener);
      }
    });
  }
}
