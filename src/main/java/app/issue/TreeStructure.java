package app.issue;

/**
 * How nested items form a tree: the form an item is kept in, its parent, and the wrapper that a
 * tree node holds.
 */
interface TreeStructure {
  NestedItem normalize(NestedItem value);

  NestedItem toParent(NestedItem value);

  WrappedItem wrap(NestedItem value);
}
