/*
 * Reads the value children of a column element into ListEntry objects. Each numeric id is resolved
 * to an artifact, and a ColumnValue is built for the column's field type.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Element;

class ValueListParser extends ElementValuesResolver {
  private final ColumnKeys context;
  private final ViewFactory2 resolver;
  final ResolverSet owner;

  public ValueListParser(ResolverSet owner, ColumnSpec column, ColumnKeys key, ViewFactory2 factory) {
    super(owner, column);
    this.owner = owner;
    this.context = key;
    this.resolver = factory;
  }

  @Override
  protected void collectValues(Element columnElement, List values) {
    for (Element valueElement : (List<Element>) columnElement.getChildren("value")) {
      int keyId = Util.toInt(XmlHelper.getText(valueElement), Integer.MIN_VALUE);
      // Non-numeric text maps to Integer.MIN_VALUE and is skipped, so a literal MIN_VALUE id is
      // skipped too.
      if(keyId == Integer.MIN_VALUE)
        continue;
      Artifact handler = null;
      // The id -1 selects the column's default value instead of a display-option lookup.
      if(keyId == -1) {
        handler = context.getDefaultValue();
      } else {
        handler = owner.connection.getDisplayOptions().lookup(Integer.valueOf(keyId), resolver);
      }
      if(handler != null) {
        try {
          FieldType3 type = context.getFieldType();
          ColumnValue value = ((ValueFactoryService) ServiceLocator.get(ValueFactoryService.class)).getFactory().createValue(handler, type);
          values.add(new ListEntry(value));
        } catch (InvalidValueException exception) {
          // A value the factory rejects is logged and dropped without stopping the remaining
          // values.
          Log.debug(exception);
        }
      }
    }
  }
}
