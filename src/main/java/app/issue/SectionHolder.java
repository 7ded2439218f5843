package app.issue;

/**
 * A section of a form that takes a header row; found under LinkActions.SECTION. dispose removes
 * the header again.
 */
public interface SectionHolder {
  void attach(Event header);

  void dispose();
}
