package app.issue;

import org.almworks.util.TypedKey;

/**
 * A value object that writes itself out when the issue values holding it are initialized.
 */
public interface ActAsBlackBox {
  TypedKey nameKey = TypedKey.create("NAME");

  void persist();
}
