package app.issue;

/**
 * A value as a form or a cell shows it: the value itself, which may be a text, texts or an item,
 * and the style it is shown in; a null style is the default one.
 */
public class DisplayValue {
  private final Object value;
  private final RenderStyle style;

  public DisplayValue(Object value, RenderStyle style) {
    this.value = value;
    this.style = style;
  }

  public Object getValue() {
    return value;
  }

  public RenderStyle getStyle() {
    return style;
  }
}
