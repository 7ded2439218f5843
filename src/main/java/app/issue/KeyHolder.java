package app.issue;

/**
 * Something that stands for a key, such as a field.
 */
public interface KeyHolder {
  Artifact getKey();
}
