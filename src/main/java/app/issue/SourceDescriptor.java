package app.issue;

/**
 * Describes where a connection's data comes from, under the name the user gave it.
 */
public interface SourceDescriptor {
  String getName();
}
