package app.issue;

/**
 * A choice of the navigation tree's layout menu: its text, the resolver that finds each issue's
 * parent in the tree, its id, and which tree nodes it lets through.
 */
public abstract class FilterItem implements TreeLayout {
  final String text;
  final LinkedIssueResolver resolver;
  final String mnemonic;

  protected FilterItem(String text, LinkedIssueResolver resolver, String mnemonic) {
    this.text = text;
    this.resolver = resolver;
    this.mnemonic = mnemonic;
  }

  public abstract boolean accepts(FilterNode node);
}
