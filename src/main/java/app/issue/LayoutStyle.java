package app.issue;

/**
 * How the forms show the values they offer: the default style shows each value as it is.
 */
public class LayoutStyle extends FieldSetSource {
  public static final LayoutStyle DEFAULT = new LayoutStyle();

  public Object convert(Object value) {
    return value;
  }
}
