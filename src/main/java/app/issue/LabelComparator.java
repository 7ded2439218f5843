/*
 * Orders label and component pairs case-insensitively by field name. textOf takes the label, or
 * the component when there is no label, and tries the field stored under the regular key, then
 * under the long key. Failing both, it uses the cleaned label text, and otherwise it compares as
 * empty.
 */
package app.issue;

import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JLabel;

class LabelComparator implements Comparator<ComponentPair> {
  /**
   * Stateless, so one shared instance serves all sorts.
   */
  static final LabelComparator INSTANCE = new LabelComparator();

  private LabelComparator() {
  }

  @Override
  public int compare(ComponentPair cp1, ComponentPair cp2) {
    return String.CASE_INSENSITIVE_ORDER.compare(textOf(cp1), textOf(cp2));
  }

  private String textOf(ComponentPair cp) {
    JLabel label = (JLabel)cp.getFirst();
    // The label is preferred because the field key may be stored on either part of the pair.
    JComponent component = label != null ? label : (JComponent) cp.getSecond();
    String text = null;
    if (component != null)
      text = findName(component, CustomFieldsPanel.regularFieldKey);
    if (text == null && component != null)
      text = findName(component, CustomFieldsPanel.longFieldKey);
    if (text == null && label != null)
      text = cleanLabel(label);
    if (text == null)
      text = "";
    return text;
  }

  private String findName(JComponent component, ComponentKey key) {
    FilterOperator name = (FilterOperator) key.get(component);
    if (name != null)
      return name.getName();
    return null;
  }

  /**
   * Example: '&Due Date:' loses the leading '&' and the trailing ':' and becomes 'Due Date'.
   */
  private String cleanLabel(JLabel label) {
    String t = label.getText();
    if (t.startsWith("&"))
      t = t.substring(1);
    if (t.endsWith(":"))
      t = t.substring(0, t.length() - 1);
    return t;
  }
}
