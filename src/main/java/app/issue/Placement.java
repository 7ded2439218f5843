package app.issue;

/**
 * Where an entry goes among the entries of a menu: TRAILING after the others.
 */
enum Placement {
  TRAILING
}
