/*
 * Returns each input unchanged, null included.
 */
package app.issue;

final class IdentityParser implements NamedLookup {
  @Override
  public String parse(String s) {
    return s;
  }
}
