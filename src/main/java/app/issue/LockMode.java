package app.issue;

/**
 * How an item is locked: an exclusive lock is taken by one owner at a time; shared locks of
 * several owners may stand together.
 */
public enum LockMode {
  EXCLUSIVE, SHARED
}
