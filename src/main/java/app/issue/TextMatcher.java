/*
 * Declares one test that takes a URL buffer, a summary buffer, a flag array and an exception
 * argument.
 */
package app.issue;

public interface TextMatcher {
  public boolean matches(StringBuffer url, StringBuffer summary, boolean[] isCompatibleFlag, AuthException cancel);
}
