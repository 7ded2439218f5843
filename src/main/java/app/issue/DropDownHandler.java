package app.issue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows a drop-down under its owner component. The content is made anew on each showing; its
 * "hideDropDown" action closes it, and onCycle runs each time it has closed.
 */
public abstract class DropDownHandler {
  private final JComponent owner;
  private JPopupMenu popup;

  protected DropDownHandler(JComponent owner) {
    this.owner = owner;
  }

  protected abstract JComponent createComponent();

  public void showDropDown() {
    if (popup != null)
      return;
    JComponent content = createComponent();
    content.getActionMap().put("hideDropDown", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        onHide();
      }
    });
    final JPopupMenu menu = new JPopupMenu();
    menu.setLayout(new BorderLayout());
    menu.add(content, BorderLayout.CENTER);
    menu.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (popup == menu) {
          popup = null;
          onCycle();
        }
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    popup = menu;
    menu.show(owner, 0, owner.getHeight());
  }

  /**
   * Closes the drop-down; a subclass may close it through its content instead.
   */
  protected void onHide() {
    if (popup != null)
      popup.setVisible(false);
  }

  protected void onCycle() {
  }
}
