/*
 * Filter over version values: the "_no_version_" id always passes, and so does any value whose
 * sort key has fewer than two components.
 */
package app.issue;

class VersionVisibilityFilter extends AbstractFilter<FieldValue2> {
  @Override
  public boolean accepts(FieldValue2 value) {
    String key = value.getId();
    if ("_no_version_".equals(key))
      return true;
    SortKey sort = value.getSortKey();
    // hides versions whose first sort component is 3
    if (sort.size() >= 2) {
      // Example: sort key (3, 1) is rejected and (4, 1) passes.
      long major = sort.get(0);
      return major != 3;
    }
    return true;
  }
}
