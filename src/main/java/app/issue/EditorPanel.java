package app.issue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * Holds a field's editor in a form. A resizable panel scrolls the editor and keeps its preferred
 * size within the size limits. A panel made without an editor offers a field's values to the
 * selector attached to it, drawn in its renderer and style.
 */
class EditorPanel extends JPanel {
  private final JComponent editor;
  private SizeLimits sizeLimits;
  private final DetachComposite detach = new DetachComposite();
  private FieldListModel model;
  private CellRenderer renderer = CellRenderer.DEFAULT;
  private RenderStyle valueStyle = RenderStyle.DEFAULT;
  private Object nullItem;

  EditorPanel(JComponent editor) {
    super(new BorderLayout());
    this.editor = editor;
    add(editor, BorderLayout.CENTER);
  }

  EditorPanel() {
    this(new JPanel());
  }

  /**
   * A compact panel does not scroll its editor.
   */
  public void setCompact(boolean compact) {
    setResizable(!compact);
  }

  public void setValueContext(RenderStyle style) {
    valueStyle = style;
  }

  /**
   * The values to offer; the key names the field that they belong to.
   */
  public void setModel(FieldListModel model, String key) {
    this.model = model;
    setName(key);
  }

  public void setRenderer(CellRenderer renderer) {
    this.renderer = renderer;
  }

  /**
   * The item offered first, so that the user can clear the field; none when null.
   */
  public void setNullItem(Object nullItem) {
    this.nullItem = nullItem;
  }

  /**
   * Ends the offering of values to attached selectors.
   */
  public Detach getDetach() {
    return detach;
  }

  /**
   * The selector offers the panel's values, kept current while both the lifespan and the panel
   * last, and draws them with the panel's renderer in its style.
   */
  public void attach(final CommentTextArea selector, Lifespan life) {
    selector.setRenderer(new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        canvas.setFontStyle(valueStyle.getFontStyle());
        renderer.render(state, canvas, value);
      }
    });
    if (model == null)
      return;
    final DetachComposite both = new DetachComposite();
    life.add(both);
    detach.add(both);
    Refreshable update = new Refreshable() {
      public void refresh() {
        SelectionModel items = selector.getModel();
        Object selected = items.getSelectedItem();
        List values = Collections15.arrayList();
        if (nullItem != null)
          values.add(nullItem);
        values.addAll(model.getValues());
        items.setItems(values);
        items.setSelectedItem(selected);
      }
    };
    update.refresh();
    model.addChangeListener(both, update);
  }

  public void setResizable(boolean resizable) {
    removeAll();
    add(resizable ? new JScrollPane(editor) : editor, BorderLayout.CENTER);
    revalidate();
  }

  public void setSizeLimits(SizeLimits sizeLimits) {
    this.sizeLimits = sizeLimits;
    revalidate();
  }

  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return sizeLimits == null ? size : sizeLimits.limit(size);
  }
}
