/*
 * Orders option items by name, ignoring case. Items that are not NamedOption count as null, so
 * they compare equal to each other and sort before every named item.
 */
package app.issue;

import java.util.Comparator;

class NamedItemComparator implements Comparator {
  public int compareNames(OptionItem o1, OptionItem o2) {
    NamedOption named1 = asNamedItem(o1);
    NamedOption named2 = asNamedItem(o2);
    if (named1 == named2)
      return 0;
    if (named1 == null)
      // null is less than anything
      return -1;
    if (named2 == null)
      // null is less than anything
      return 1;
    return String.CASE_INSENSITIVE_ORDER.compare(named1.getName(), named2.getName());
  }

  private NamedOption asNamedItem(OptionItem o1) {
    return o1 instanceof NamedOption ? (NamedOption) o1 : null;
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Arguments must be OptionItem instances or null; any other type fails the cast.
    return compareNames((OptionItem) o1, (OptionItem) o2);
  }
}
