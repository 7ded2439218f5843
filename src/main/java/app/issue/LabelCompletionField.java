/*
 * Provides the drop-down for a label text field: a checklist holding every known label plus the
 * current ones, sorted. Each selection change rewrites the editor text so that typed words not
 * selected are removed and newly selected labels are appended, keeping the order of words already
 * there. The checklist is rebuilt each time the component is created, and its listener lives for
 * the lifecycle's current span, which onCycle ends.
 */
package app.issue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifecycle;

class LabelCompletionField extends DropDownHandler implements Refreshable {
  private final CustomPanel owner;
  private final FieldContext labelSource;
  private final Lifecycle lifecycle;
  private CheckList dropDown;

  public LabelCompletionField(CustomPanel panel, FieldContext labelSource, Lifecycle lifecycle) {
    super(panel);
    this.owner = panel;
    this.labelSource = labelSource;
    this.lifecycle = lifecycle;
  }

  protected JComponent createComponent() {
    // A null field value is treated as no labels.
    List currentSelection = (List) Util.NN(labelSource.getValue(), Collections15.emptyList());
    // The TreeSet sorts and merges known and current labels and drops duplicates, so every current
    // label appears even if the filter does not know it.
    Set allValues = new TreeSet();
    allValues.addAll(labelSource.getFilter(false).getValues());
    allValues.addAll(currentSelection);
    dropDown = new CheckList(ListModels.fromCollection(allValues));
    SelectionModel model = dropDown.getSelectionModel();
    model.setSelection(currentSelection);
    // Registers this field to hear selection changes until the current lifespan ends; each change
    // leads to refresh.
    model.addChangeListener(lifecycle.lifespan(), this);

    JScrollPane scrollPane = new JScrollPane(dropDown);
    Dimension size = owner.getSize();
    Dimension preferredSize = ComponentUtils.getPreferredSize(owner, 10, 10);
    // Width matches the owner panel; height comes from the owner's preferred-size helper.
    scrollPane.setPreferredSize(new Dimension(size.width, preferredSize.height));

    // The same 10% yellow blend of the selection colour goes on every layer, so no default
    // background shows through.
    Color selectionColor = ColorUtil.blend(ComponentUtils.getSelectionBackground(), Color.YELLOW, 0.1f);
    scrollPane.setBackground(selectionColor);
    scrollPane.getViewport().setBackground(selectionColor);
    dropDown.setBackground(selectionColor);
    dropDown.getListComponent().setBackground(selectionColor);
    // Releasing Enter anywhere inside the pane fires the "hideDropDown" action.
    scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "hideDropDown");

    ComponentUtils.setupScrollPane(scrollPane);
    return scrollPane;
  }

  @Override
  public void refresh() {
    applyLabels(((JTextField) owner.getEditor()).getDocument(), dropDown.getSelectionModel().getSelection());
  }

  private void applyLabels(Document document, List labels) {
    String text = Util.NN(DocumentUtil.getText(document)).trim();
    // Example: text "a b c" with selected names [c, d] keeps only [c], then appends d, giving "c
    // d".
    List old = Collections15.arrayList(StringUtils2.splitWords(text));
    List selectedLabels = FieldValue2.NAME.collectList(labels);
    old.retainAll(selectedLabels);
    for (Iterator ii = selectedLabels.iterator(); ii.hasNext();) {
      String s = (String) ii.next();
      s = s.trim();
      if (s.length() > 0 && !old.contains(s)) {
        old.add(s);
      }
    }
    String prefix = StringUtils2.join(old, " ");
    // The text is replaced only if it differs ignoring case, so a case-only difference leaves the
    // user's typing untouched.
    if (!prefix.equalsIgnoreCase(text)) {
      DocumentUtil.setText(document, prefix);
    }
  }

  protected void onCycle() {
    // Focus returns to the editor before the lifecycle is cycled, which ends the selection
    // listener's lifespan.
    ComponentUtils.requestFocus(owner.getEditor());
    lifecycle.cycle();
  }

  protected void onHide() {
    // The field is read once into a local variable, so the null check and the calls below use the
    // same instance.
    CheckList dropDown = this.dropDown;
    if (dropDown != null) {
      ComponentUtils.requestFocus(dropDown.getFocusComponent());
      dropDown.getController().hidePopup();
    }
  }
}
