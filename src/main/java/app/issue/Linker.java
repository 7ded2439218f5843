package app.issue;

/**
 * Turns parts of a shown text into links, such as issue keys into links that open the issue.
 */
public interface Linker {
  void linkify(LinkableText text);
}
