package app.issue;

/**
 * The key and name of a field of a shown or edited issue, from which the field is made.
 */
public class FilterOperatorBuilder {
  protected final String fieldKey;
  protected final String name;

  public FilterOperatorBuilder(String fieldKey, String name) {
    this.fieldKey = fieldKey;
    this.name = name;
  }

  public FilterOperator build() {
    return new FilterOperator(fieldKey, name);
  }
}
