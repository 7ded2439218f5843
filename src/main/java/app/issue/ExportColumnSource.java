package app.issue;

/**
 * A column source for exported tables: the key of the values and how they are written.
 */
public interface ExportColumnSource {
  Artifact getKey();

  Object getConvertor();
}
