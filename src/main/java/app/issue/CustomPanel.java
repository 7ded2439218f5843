package app.issue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A field editor with a drop-down of choices beside it: the editor fills the panel, and a button
 * at its end or the down arrow in the editor opens the drop-down.
 */
public class CustomPanel extends JPanel {
  private JComponent editor;
  private JButton button;
  private KeyAdapter downKeys;

  public CustomPanel() {
    super(new BorderLayout());
  }

  public void setEditor(JComponent editor) {
    this.editor = editor;
    add(editor, BorderLayout.CENTER);
  }

  public JComponent getEditor() {
    return editor;
  }

  public void setCompletion(final DropDownHandler completion) {
    if (button != null)
      remove(button);
    button = new JButton("\u25BE");
    button.setFocusable(false);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        completion.showDropDown();
      }
    });
    add(button, BorderLayout.EAST);
    if (editor != null) {
      if (downKeys != null)
        editor.removeKeyListener(downKeys);
      downKeys = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_DOWN)
            completion.showDropDown();
        }
      };
      editor.addKeyListener(downKeys);
    }
  }
}
