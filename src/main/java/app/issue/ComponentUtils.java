package app.issue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Small helpers for Swing components.
 */
public class ComponentUtils {
  /**
   * The empty border around a form's content.
   */
  public static final Border BORDER = new EmptyBorder(5, 5, 5, 5);

  /**
   * A text area that shows a message: not editable, wrapped at words, on the panel's background.
   */
  /**
   * The background of panels in the look and feel in use.
   */
  public static Color getPanelBackground() {
    return UIManager.getColor("Panel.background");
  }

  public static void setupReadOnlyArea(JTextArea area) {
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setBackground(UIManager.getColor("Panel.background"));
  }

  /**
   * The components are enabled while the button is selected, or while it is not when inverse is
   * set.
   */
  public static void bindEnabled(final AbstractButton button, final boolean inverse, final Component[] components) {
    Runnable update = () -> {
      boolean enabled = button.isSelected() != inverse;
      for (int i = 0; i < components.length; i++)
        components[i].setEnabled(enabled);
    };
    button.addItemListener(e -> update.run());
    update.run();
  }

  /**
   * The size of the given number of columns and rows of text in the component's font.
   */
  public static Dimension getPreferredSize(JComponent component, int columns, int rows) {
    FontMetrics metrics = component.getFontMetrics(component.getFont());
    Insets insets = component.getInsets();
    return new Dimension(columns * metrics.charWidth('m') + insets.left + insets.right,
      rows * metrics.getHeight() + insets.top + insets.bottom);
  }

  /**
   * Scrolls by one line of the pane's font, and shows the scroll bars only when needed.
   */
  public static void setupScrolling(JScrollPane pane) {
    int line = pane.getFontMetrics(pane.getFont()).getHeight();
    pane.getVerticalScrollBar().setUnitIncrement(line);
    pane.getHorizontalScrollBar().setUnitIncrement(line);
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }

  /**
   * Readies a form for a dialog: the form and the panels inside it let the dialog's background
   * show through.
   */
  public static void prepare(JComponent form) {
    form.setOpaque(false);
    for (int i = 0; i < form.getComponentCount(); i++) {
      Component child = form.getComponent(i);
      if (child instanceof JPanel)
        prepare((JPanel) child);
    }
  }

  public static void removeBorder(JComponent component) {
    component.setBorder(null);
  }

  /**
   * Sets the text only when it differs, so listeners hear of real changes alone.
   */
  public static void setText(JTextComponent component, String text) {
    if (!text.equals(component.getText()))
      component.setText(text);
  }

  /**
   * Refreshes the listener on every change of the component's text, until the returned detach
   * runs.
   */
  public static Detach listenText(JTextComponent component, Refreshable listener) {
    return listenDocument(component.getDocument(), listener);
  }

  /**
   * Refreshes the listener on every change of the component's text, until the lifespan ends.
   */
  public static void listenText(Lifespan life, JTextComponent component, Refreshable listener) {
    life.add(listenText(component, listener));
  }

  /**
   * Refreshes the listener on every change of the document's text, until the returned detach runs.
   */
  public static Detach listenDocument(final Document document, final Refreshable listener) {
    final DocumentListener documentListener = new DocumentChangeListener() {
      protected void onChange(DocumentEvent e) {
        listener.refresh();
      }
    };
    document.addDocumentListener(documentListener);
    return new Detach() {
      protected void doDetach() {
        document.removeDocumentListener(documentListener);
      }
    };
  }

  /**
   * Adds the focus listener until the returned detach runs.
   */
  public static Detach addFocusListener(final Component component, final FocusListener listener) {
    component.addFocusListener(listener);
    return new Detach() {
      protected void doDetach() {
        component.removeFocusListener(listener);
      }
    };
  }

  public static void addFocusListener(Lifespan life, Component component, FocusListener listener) {
    life.add(addFocusListener(component, listener));
  }

  /**
   * Listens to the component's property until the lifespan ends.
   */
  public static void addPropertyListener(Lifespan life, final JComponent component, final String property,
    final PropertyChangeListener listener)
  {
    component.addPropertyChangeListener(property, listener);
    life.add(new Detach() {
      protected void doDetach() {
        component.removePropertyChangeListener(property, listener);
      }
    });
  }

  /**
   * Enables or disables the component and every component inside it.
   */
  public static void setEnabled(Component component, boolean enabled) {
    component.setEnabled(enabled);
    if (component instanceof java.awt.Container) {
      Component[] children = ((java.awt.Container) component).getComponents();
      for (int i = 0; i < children.length; i++)
        setEnabled(children[i], enabled);
    }
  }

  /**
   * A border layout with the usual gaps between its parts.
   */
  public static BorderLayout createBorderLayout() {
    return new BorderLayout(5, 5);
  }

  /**
   * Scales the component's font by the factor (0 or less keeps the size) and gives it the style
   * (Font.PLAIN, BOLD or ITALIC; -1 keeps the style).
   */
  public static void adjustFont(JComponent component, float factor, int style) {
    Font font = component.getFont();
    if (font == null)
      return;
    float size = factor > 0 ? font.getSize2D() * factor : font.getSize2D();
    component.setFont(font.deriveFont(style < 0 ? font.getStyle() : style, size));
  }

  /**
   * Scrolls the pane by one line of its view's text per step of the wheel or the arrows.
   */
  public static void setupScrollPane(JScrollPane scrollPane) {
    Component view = scrollPane.getViewport().getView();
    int line = view == null ? 16 : view.getFontMetrics(view.getFont()).getHeight();
    scrollPane.getVerticalScrollBar().setUnitIncrement(line);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(line);
  }

  /**
   * The background of selected entries in lists.
   */
  public static java.awt.Color getSelectionBackground() {
    return UIManager.getColor("List.selectionBackground");
  }

  /**
   * Asks for the focus within the window; a null component is ignored.
   */
  public static void requestFocus(Component component) {
    if (component != null)
      component.requestFocusInWindow();
  }

  /**
   * The first descendant of the container with the given name, searched depth first; null when
   * there is none.
   */
  public static java.awt.Component findChild(java.awt.Container container, String name) {
    for (int i = 0; i < container.getComponentCount(); i++) {
      java.awt.Component child = container.getComponent(i);
      if (name.equals(child.getName()))
        return child;
      if (child instanceof java.awt.Container) {
        java.awt.Component found = findChild((java.awt.Container) child, name);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Drops what the component's layout manager keeps about its children, as after rows were
   * added or removed.
   */
  public static void resetLayout(JComponent component) {
    java.awt.LayoutManager layout = component.getLayout();
    if (layout instanceof java.awt.LayoutManager2)
      ((java.awt.LayoutManager2) layout).invalidateLayout(component);
  }
}
