package app.issue;

import org.almworks.util.TypedKey;

/**
 * The keys under which a filter keeps the resolvers of the field states it reads.
 */
public class Priority {
  public static final TypedKey DEFAULT = TypedKey.create("priority.default");
}
