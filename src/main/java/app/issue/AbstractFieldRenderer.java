/*
 * Renders a field value through a FieldContext. When the context has filters, render first passes
 * the value through context.setValue and gives the returned value to the subclass's doRender.
 * setValue and setResult wrap a raw value in a DisplayValue that has the model's style, then feed
 * it into render with a null linker. create picks the display-only or the selectable subclass, and
 * refresh repopulates the cell with the version list.
 */
package app.issue;

import javax.swing.JComponent;

abstract class AbstractFieldRenderer implements ValueRenderer, CellSink {
  private final FieldContext context;

  public AbstractFieldRenderer(FieldContext context) {
    this.context = context;
  }

  @Override
  public void render(DisplayValue value, Linker linker) {
    // Subclasses can override isEnabled to change when the context rewrites the value; by default
    // this happens only while the context has filters.
    if (isEnabled())
      value = context.setValue(value);
    doRender(value, linker);
  }

  protected boolean isEnabled() {
    return context.hasFilters();
  }

  protected abstract void doRender(DisplayValue value, Linker linker);

  /**
   * A cell without a loader shows no values.
   */
  public void setResult(ValueLoader loader, Object key) {
    // A loader other than NONE leaves the cell unchanged here.
    if (loader == ValueLoaders.NONE)
      setValue(CellState.EMPTY, null);
  }

  /**
   * The value is shown in this renderer's style.
   */
  public void setValue(CellState state, Object value) {
    // Going through render means the context still rewrites the value when filters exist.
    render(new DisplayValue(value, getStyle()), null);
  }

  public static AbstractFieldRenderer create(boolean displayOnly, FieldContext context) {
    return displayOnly ? new ViewFieldEditor(context) : new SelectFieldPanel(context);
  }

  public RenderStyle getStyle() {
    return context.getModel().getStyle();
  }

  public abstract JComponent getComponent();

  protected FieldContext getContext() {
    return context;
  }

  public void refresh(FieldContext context) {
    // Without filters the default version renderer is passed; with filters null is passed in its
    // place.
    FieldColumn.populate(context.getLifespan(), this, context.getFieldCache(), IssueField.LIST_VERSIONS, context.getName(),
      context.hasFilters() ? null : VersionEditor.DEFAULT_RENDERER, null);
  }
}
