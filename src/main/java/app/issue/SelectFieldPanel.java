/*
 * Renders a field through an item selector that allows an empty choice, shown as "None" and mapped
 * to FieldValue2.NONE, and hands out a comment text area as its component. The selector is
 * detached with the model's lifespan. refresh reattaches panel and selector through the context,
 * and disabled fields render in the disabled style.
 */
package app.issue;

import javax.swing.JComponent;

class SelectFieldPanel extends AbstractFieldRenderer {
  private final CommentTextArea panel = new CommentTextArea();
  private final ItemSelector selector = new ItemSelector();

  public SelectFieldPanel(FieldContext model) {
    super(model);
    selector.setNullItem(FieldValue2.NONE);
    selector.setNullText(Texts.of("None"));
    selector.setNullable(true);
    model.getLifespan().add(selector.getDetach());
  }

  @Override
  protected void doRender(DisplayValue value, Linker badges) {
    if (!isEnabled())
      value = ValueRenderers.withStyle(getStyle().getDisabledStyle(), value);
    selector.render(value, badges);
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public void refresh(FieldContext model) {
    super.refresh(model);
    getContext().attach(panel, selector, true);
  }
}
