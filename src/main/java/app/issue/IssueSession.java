package app.issue;

import java.util.Collection;

/**
 * A write session of the local store, opened by Factory.openSession. Items are changed through
 * their sinks; commit writes all of the session's changes at once, and getResult then gives the
 * store's write number of that commit.
 */
public interface IssueSession {
  /**
   * The sink that changes the item in its default version, or the item's sink of this session when
   * it has one.
   */
  ArtifactSink getSink(Artifact item);

  /**
   * The sink that changes the given version of the item.
   */
  ArtifactSink getSink(Artifact item, Flags version);

  /**
   * The sink of a new item, created on commit.
   */
  ArtifactSink createSink();

  void commit();

  Wcn getResult();

  /**
   * The items that the commit wrote.
   */
  Collection getItems();

  /**
   * The item's current values, to be written to the given version of the item in this session.
   */
  CacheRefreshType change(FieldValue item, Flags version);

  /**
   * The task that writes the item's current values to the given version in this session.
   */
  Task load(FieldValue item, Flags version);
}
