package app.issue;

/**
 * Where the link type that a link descriptor names is looked up.
 */
public interface LinkTypeSource {
  /**
   * Null when the source knows no such link type.
   */
  LinkTypeRef findRef(LinkDescriptor descriptor, IssueValueProvider resolver);
}
