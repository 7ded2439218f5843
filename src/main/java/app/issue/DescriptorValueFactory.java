/*
 * Builds a column value for one linked field descriptor by finding the session context among the
 * given connections and pairing it with that descriptor's content from the owner's contents map.
 */
package app.issue;

import java.util.List;

class DescriptorValueFactory extends ColumnValueFactory {

  private final LinkedFieldDescriptor descriptor;
  final DescriptorColumns owner;

  public DescriptorValueFactory(DescriptorColumns owner, LinkedFieldDescriptor descriptor) {
    this.owner = owner;
    this.descriptor = descriptor;
  }

  @Override
  public ColumnValue build(List connections) {
    final SessionContext c = DescriptorColumns.findContext(owner, connections);
    // No context among the connections yields no value, while a missing content entry is a
    // configuration error.
    if (c == null)
      return null;
    FieldContent content = owner.contents.get(descriptor);
    if (content == null)
      throw new ConfigurationException("no descriptor for " + descriptor);
    return new DescriptorColumnValue(content, c);
  }
}
