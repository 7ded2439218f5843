package app.issue;

/**
 * Shows a field's value in a form, with the linker that turns issue keys in its text into links.
 */
public interface ValueRenderer {
  void render(DisplayValue value, Linker linker);
}
