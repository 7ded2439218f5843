package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Writers of several values: each value with the element writer, the separator between them.
 */
class Separators {
  /**
   * Each value as the default writer writes it, with nothing between several values.
   */
  public static ValueWriter empty() {
    return create(FieldEditors.DEFAULT, "");
  }

  /**
   * The value may be an array or a collection; anything else is written as one element.
   */
  public static ValueWriter create(final ValueWriter element, final String separator) {
    return new ValueWriter() {
      public void write(OutputFormat format, TextSink sink, Object value) {
        Collection values;
        if (value instanceof Object[])
          values = Arrays.asList((Object[]) value);
        else if (value instanceof Collection)
          values = (Collection) value;
        else {
          element.write(format, sink, value);
          return;
        }
        for (Iterator ii = values.iterator(); ii.hasNext();) {
          element.write(format, sink, ii.next());
          if (ii.hasNext())
            sink.append(separator);
        }
      }
    };
  }
}
