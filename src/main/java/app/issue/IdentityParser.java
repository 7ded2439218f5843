package app.issue;

/**
 * Returns the input unchanged, including null.
 */
final class IdentityParser implements StringBinding {
  @Override
  public String parse(String s) {
    return s;
  }
}
