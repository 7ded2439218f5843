package app.issue;

class StringLabelExtractor extends FieldSetSource {
  private StringLabelExtractor() {}
  final static StringLabelExtractor INSTANCE = new StringLabelExtractor();

  @Override
  public String extractLabel(ElementNode element) {
    NestedItem values = (NestedItem) element.getUserObject();
    return values == null ? null : values.getSuffix();
  }
}
