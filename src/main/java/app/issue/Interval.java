/*
 * Mutable holder for a spent amount and a remaining amount, both plain longs.
 */
package app.issue;

class Interval {
  long spent;
  long remaining;
}
