package app.issue;

import org.almworks.util.Util;

/**
 * Binds a selector in a form to one field of the issue that a value source holds.
 */
class EditorBinder {
  /**
   * The selector shows the field's value as the target reads it, now and after each change of the
   * issue, and each pick is written back through the target as the mutator makes it a value of
   * the field. A read-only selector only shows. Both last as long as the source's lifespan; the
   * selector takes the name of the panel that offers its values.
   */
  public static void bind(ValueSource source, final CommentTextArea selector, final EditTarget target,
    final ModelMutator mutator, boolean readOnly, EditorPanel panel)
  {
    final RequestModel values = new RequestModel(source.getLifespan(), source.getHandle());
    final SelectionModel picked = selector.getModel();
    selector.setName(panel.getName());
    selector.setEnabled(!readOnly);
    source.startFetch(new Refreshable() {
      public void refresh() {
        picked.setSelectedItem(target.getValue(values));
      }
    });
    if (readOnly)
      return;
    picked.addChangeListener(source.getLifespan(), new Refreshable() {
      public void refresh() {
        FieldValue2 value = mutator.toValue(picked.getSelectedItem());
        if (!Util.equals(value, target.getValue(values)))
          target.setValue(values, value);
      }
    });
  }
}
