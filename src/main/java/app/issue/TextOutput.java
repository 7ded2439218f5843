package app.issue;

/**
 * Where a renderer puts the text it makes for a value.
 */
public interface TextOutput {
  void setText(String text);
}
