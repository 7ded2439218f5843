/*
 * Stateless converter, shared through INSTANCE, that turns a tree node into the suffix of its
 * NestedItem, or null when the node has none.
 */
package app.issue;

class StringLabelExtractor extends FieldSetSource<ElementNode, String> {
  private StringLabelExtractor() {}
  final static StringLabelExtractor INSTANCE = new StringLabelExtractor();

  @Override
  public String convert(ElementNode element) {
    NestedItem values = (NestedItem) element.getUserObject();
    return values == null ? null : values.getSuffix();
  }
}
