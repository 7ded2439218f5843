package app.issue;

/**
 * A choice of the navigation tree's filter menu: its text, icon and mnemonic, and which tree nodes
 * it lets through.
 */
public abstract class FilterItem implements TreeLayout {
  final String text;
  final IconHandle icon;
  final String mnemonic;

  protected FilterItem(String text, IconHandle icon, String mnemonic) {
    this.text = text;
    this.icon = icon;
    this.mnemonic = mnemonic;
  }

  public abstract boolean accepts(FilterNode node);
}
