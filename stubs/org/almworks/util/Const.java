// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

public class Const {
  public static final byte[] EMPTY_BYTES = new byte[0];
  public static final String[] EMPTY_STRINGS = new String[0];
}
