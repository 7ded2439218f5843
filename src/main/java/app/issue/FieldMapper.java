package app.issue;

import java.util.Collection;

/**
 * Stand-in for the host program's pipeline step that maps the fields of a query to the server's
 * fields (see FilterOps): DEFAULT for all fields, forFields for the given ones.
 */
public class FieldMapper extends FilterOps {
  public static final FieldMapper DEFAULT = new FieldMapper("all fields");

  private FieldMapper(String name) {
    super(name);
  }

  public static FieldMapper forFields(Collection fields) {
    return new FieldMapper("fields " + fields);
  }
}
