/*
 * Adds undo and redo to a text component. An UndoManager records each edit of the component's
 * document, and the menu-shortcut Z and Y keys run actions that step that manager back or forward.
 * When the lifespan ends, the edit listener and both key bindings are removed.
 */
package app.issue;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Editing support for a text pane: undo and redo of the typed text with the platform's shortcut
 * key and Z or Y, until the lifespan ends.
 */
public class TextPaneSupport {
  private TextPaneSupport() {
  }

  public static void install(Lifespan lifespan, final JTextComponent pane) {
    final UndoManager undo = new UndoManager();
    final Document document = pane.getDocument();
    // Every change to the document goes into the manager, whether typed or made by code, so undo
    // steps back through all of them in order.
    final UndoableEditListener listener = e -> undo.addEdit(e.getEdit());
    document.addUndoableEditListener(listener);
    // Ctrl or Command, as the platform's menu shortcut uses, so the keys match the usual undo
    // keys.
    int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    final KeyStroke undoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask);
    final KeyStroke redoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask);
    pane.getInputMap(JComponent.WHEN_FOCUSED).put(undoKey, "undo");
    pane.getInputMap(JComponent.WHEN_FOCUSED).put(redoKey, "redo");
    pane.getActionMap().put("undo", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        try {
          // canUndo handles the empty history, and the catch covers an edit that refuses anyway;
          // either way the text stays as it is.
          if (undo.canUndo())
            undo.undo();
        } catch (CannotUndoException ex) {
          // nothing left to undo
        }
      }
    });
    pane.getActionMap().put("redo", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        try {
          if (undo.canRedo())
            undo.redo();
        } catch (CannotRedoException ex) {
          // nothing left to redo
        }
      }
    });
    // The actions stay in the action map, but once the key strokes are gone, these keys no longer
    // reach them.
    lifespan.add(new Detach() {
      protected void doDetach() {
        document.removeUndoableEditListener(listener);
        pane.getInputMap(JComponent.WHEN_FOCUSED).remove(undoKey);
        pane.getInputMap(JComponent.WHEN_FOCUSED).remove(redoKey);
      }
    });
  }
}
