package app.issue;

import java.util.Map;

import org.almworks.util.TypedKey;

/**
 * The sync scope attribute that turns a sync into the upload of label values: a map from each
 * issue to its values.
 */
class LabelParams {
  static final TypedKey key = TypedKey.create("labelParams", Map.class);
}
