package app.issue;

import org.almworks.util.TypedKey;

/**
 * A filter part that stands in for a value still to be filled in, such as a query parameter. It
 * must be replaced before the filter is asked of the server.
 */
public class Placeholders implements FilterResult {
  public static final TypedKey KEY = TypedKey.create("placeholder", Placeholders.class);
}
