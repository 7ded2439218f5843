package app.issue;

import org.almworks.util.TypedKey;

/**
 * The key of the place that an editor edits in: a form, a dialog or a link being created. A new
 * record holds its link key under KEY.
 */
public interface LinkKey {
  TypedKey KEY = TypedKey.create("linkKey", LinkKey.class);
}
