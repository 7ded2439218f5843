/*
 * Wires one UndoManager into a text component: the manager records each edit of the component's
 * document, two key strokes name actions that step it back or forward, and a detach on the
 * lifespan takes the listener and actions away again.
 */
package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Gives a text component undo (Ctrl+Z) and redo (Ctrl+Y) of its edits while the lifespan lasts.
 */
class TextFieldSupport {
  public static void install(Lifespan life, final JTextComponent component) {
    final UndoManager undo = new UndoManager();
    // The manager is registered on the document at install time, so only edits made after this
    // call can be undone.
    component.getDocument().addUndoableEditListener(undo);
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
    component.getActionMap().put("undo", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        try {
          undo.undo();
        } catch (CannotUndoException ex) {
          // nothing to undo
        }
      }
    });
    component.getActionMap().put("redo", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        try {
          undo.redo();
        } catch (CannotRedoException ex) {
          // nothing to redo
        }
      }
    });
    // Ending the lifespan stops recording edits and removes both actions, but leaves the key
    // strokes in the input map in place.
    life.add(new Detach() {
      protected void doDetach() {
        component.getDocument().removeUndoableEditListener(undo);
        component.getActionMap().remove("undo");
        component.getActionMap().remove("redo");
      }
    });
  }
}
