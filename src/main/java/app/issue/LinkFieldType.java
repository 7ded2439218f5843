/*
 * Custom field type for string values whose presentation depends on the field label: URL-labelled
 * fields get a link editor, text-area fields get a read-only long-text editor, and other labels
 * fall back to the base type. Both valuesEqual overloads go through isValidChange, which turns
 * null into an empty string before the base comparison.
 */
package app.issue;

class LinkFieldType extends AbstractCustomField2 {
  /**
   * Foreground color derived from the standard foreground, with the UI default key
   * Link.foreground.
   */
  private static final ColorKey linkForeground = ColorKeys.withUiDefault(ColorKeys.derived(ColorKey.FOREGROUND), "Link.foreground");

  public LinkFieldType() {
    super(ValueTypes.STRING, String.class, ValueRenderers.fixed(""), "TEXT", defaultConverter,
        ColumnWidths.chars(15), ValueOrders.NATURAL, FieldEditors.multiValueOperators, SearchOperators.anySubstringKey);
  }

  public boolean isValidChange(String newValue, String oldValue, ConfiguredField eventBinder) {
    return super.valuesEqual(createTextComponent(newValue), createTextComponent(oldValue), eventBinder);
  }

  @Override
  public IssueRenderer getIssueRenderer(FilterOperator f, ColumnDescriptor column, Artifact issue) {
    return new TextIssueRenderer(f, column, issue);
  }

  @Override
  public GenericRenderer renderHtml(ConfiguredField binder, RenderContext context, RenderTarget renderer) {
    String label = binder.getLabel();
    // A label matching both checks takes the URL branch, because it is tested first.
    if (JiraFieldTypes.isUrl(label)) {
      return createLinkEditor(binder);
    } else if (JiraFieldTypes.isTextArea(label)) {
      assert false;
      return createLinkRenderer(binder);
    }
    return super.renderHtml(binder, context, renderer);
  }

  @Override
  public boolean isReadOnly(ConfiguredField binder) {
    // Text-area fields are read-only, which also makes getDisplayValue return LONG_TEXT for them.
    return JiraFieldTypes.isTextArea(binder.getLabel());
  }

  private GenericRenderer createLinkRenderer(ConfiguredField binder) {
    return new TextAreaCellEditor(ColorKey.TEXT_FOREGROUND, new FieldEditorModel(binder.getAttribute()));
  }

  private GenericRenderer createLinkEditor(ConfiguredField binder) {
    return new LinkCellEditor(this, linkForeground, new FieldEditorModel(binder.getAttribute()));
  }

  private String createTextComponent(String value) {
    // Null maps to empty, so null and empty values reach the base comparison as the same string.
    if (value == null)
      value = "";
    return value;
  }

  @Override
  public Renderer getDisplayValue(ConfiguredField eventBinder) {
    return isReadOnly(eventBinder) ? Renderer.LONG_TEXT : Renderer.TEXT;
  }

  @Override
  public boolean valuesEqual(Comparable val1, Comparable val2, ConfiguredField eventBinder) {
    return isValidChange((String)val1, (String)val2, eventBinder);
  }

  @Override
  public boolean valuesEqual(Object val1, Object val2, ConfiguredField eventBinder) {
    return isValidChange((String)val1, (String)val2, eventBinder);
  }
}
