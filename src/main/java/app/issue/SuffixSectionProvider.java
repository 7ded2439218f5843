/*
 * Fills a column set with the defaults and then at most one column per provider in groups. Each
 * column is named by joining every column value id in that provider's set to every suffix with a
 * hyphen.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

class SuffixSectionProvider extends SectionProvider {
  private final Map groups;
  private final String[] suffixes;

  public SuffixSectionProvider(String id, String[] suffixes, Map groups) {
    super(id, "");
    this.groups = groups;
    this.suffixes = suffixes;
  }

  protected void populate(ColumnSet columns) {
    addDefaults(columns);
    for (Iterator ii = groups.entrySet().iterator(); ii.hasNext();) {
      Map.Entry entry = (Map.Entry) ii.next();
      ColumnProvider provider2 = (ColumnProvider) entry.getKey();
      Set enumStuff = (Set) entry.getValue();
      String[] appliedSuffixes = combine(suffixes, enumStuff);
      addItems(columns, provider2, appliedSuffixes);
    }
  }

  /**
   * Example: ids {"a"} and suffixes {"x","y"} give "a-x" and "a-y"; the ids come in the set's
   * iteration order.
   */
  private String[] combine(String[] suffixes, Set enumStuff) {
    List bits = Collections15.arrayList();
    for (Iterator ii = enumStuff.iterator(); ii.hasNext();) {
      ColumnValue key = (ColumnValue) ii.next();
      String nomen = key.getId();
      for(int i = 0; i < suffixes.length; i++)
        bits.add(nomen + "-" + suffixes[i]);
    }
    String[] result = (String[]) bits.toArray(new String[bits.size()]);
    return result;
  }

  private void addItems(ColumnSet columns, ColumnProvider provider1, String[] appliedSuffixes) {
    // An empty set or empty suffix array gives no column, and a null column from the provider is
    // skipped; other columns are added with 2000.
    if(appliedSuffixes.length > 0) {
      ColumnDescriptor column = provider1.createColumn(appliedSuffixes);
      if(column != null)
        addColumn(columns, column, 2000);
    }
  }
}
