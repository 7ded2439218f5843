package app.issue;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A field's name and its value on one line, as the head of a field in a form.
 */
public class HeaderPanel extends JPanel {
  private final JLabel label = new JLabel();
  private final JLabel value = new JLabel();
  private Renderer renderer = Renderer.TEXT;
  private String emptyText = "";

  public HeaderPanel() {
    super(new BorderLayout());
    add(label, BorderLayout.WEST);
    add(value, BorderLayout.CENTER);
  }

  /**
   * A compact header has no margin around it.
   */
  public void setCompact(boolean compact) {
    setBorder(compact ? null : BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  public void setGap(int gap) {
    ((BorderLayout) getLayout()).setHgap(gap);
    revalidate();
  }

  public void setValueContext(RenderStyle style) {
    value.setFont(value.getFont().deriveFont(style.getFontStyle()));
    value.setForeground(style.getColor());
  }

  public void setLabel(FieldLabel name) {
    label.setText(name + ":");
  }

  /**
   * The renderer shows the value; the empty text stands for no value.
   */
  public void setRenderer(Renderer renderer, String emptyText) {
    this.renderer = renderer;
    this.emptyText = emptyText;
  }

  /**
   * Shows the field's value as staged in the session.
   */
  public void showValue(SessionContext session, FilterOperator field) {
    Pair shown = renderer.render(session, field, null, null, true);
    value.setText(shown == null || shown.getFirst() == null ? emptyText : String.valueOf(shown.getFirst()));
  }
}
