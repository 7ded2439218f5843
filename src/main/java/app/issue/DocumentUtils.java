package app.issue;

import javax.swing.text.Document;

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
  public static void addChangeListener(Lifespan life, Document document, Refreshable listener) {
    if (!life.isEnded())
      life.add(ComponentUtils.listenDocument(document, listener));
  }
}
