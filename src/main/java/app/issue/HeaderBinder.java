package app.issue;

/**
 * Keeps a header panel showing one field of the issue that a value source holds.
 */
class HeaderBinder {
  /**
   * The header shows the field's value with the renderer, and the empty value's name when there
   * is none.
   */
  public static void bindRenderer(HeaderPanel panel, FieldValue2 emptyValue, Renderer renderer) {
    panel.setRenderer(renderer, emptyValue == null ? "" : emptyValue.getName());
  }

  /**
   * The header shows the field's value now and after each change, while the source's lifespan
   * lasts.
   */
  public static void bindValue(final HeaderPanel panel, final ValueSource source, final FilterOperator field) {
    source.startFetch(new Refreshable() {
      public void refresh() {
        SessionContext session = new SessionContext();
        field.load(session, source.getHandle());
        panel.showValue(session, field);
      }
    });
  }
}
