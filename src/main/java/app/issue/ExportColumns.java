package app.issue;

/**
 * How exported columns write their values: as plain text, empty for no value.
 */
public class ExportColumns {
  public static final FieldSetSource<Object, String> CONVERTOR = new FieldSetSource<Object, String>() {
    public String convert(Object value) {
      return value == null ? "" : String.valueOf(value);
    }
  };

  public static final CellRenderer RENDERER = Renderers.textRenderer("");
}
