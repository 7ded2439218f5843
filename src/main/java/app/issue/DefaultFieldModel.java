package app.issue;

/**
 * The model of a selector of a field's value: the values known on the edited issue's connection,
 * shown through the converter, and the source of the values shown (none when null).
 */
class DefaultFieldModel implements FieldModel {
  private final FieldSetSource converter;
  private final IssueValues2 values;
  private final ValueSource source;

  public DefaultFieldModel(FieldSetSource converter, IssueValues2 values, ValueSource source) {
    this.converter = converter;
    this.values = values;
    this.source = source;
  }

  public ValueSource getSource() {
    return source != null ? source : ValueSource.EMPTY;
  }

  /**
   * The binding offers the values known on the connection of the request's issue.
   */
  public void register(RequestModel request, IssueFieldBinding binding) {
    binding.setOptions(converter.collectList(SelectorBindings.knownValues(request.getHandle(), values)));
  }
}
