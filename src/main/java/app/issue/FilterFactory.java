/*
 * Static factory for the search markers used to build issue queries; each method wraps its
 * arguments in a BaseMarker subclass bound to one issue field. Free-text search goes through
 * buildSearchText, which splits user input on punctuation, quotes multi-word fragments, turns
 * single words into prefix searches and can mark every term as required. createTextFilterFromList
 * then wraps that text in a TextFieldsFilter over the chosen fields. The field-pair methods build
 * ParallelStringArray markers whose id and value arrays line up by index.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;

public class FilterFactory {

  private static final int DEFAULT_CHAR_LIMIT = 8;
  /**
   * Longest prefix kept before the wildcard in prefix searches. It is read once, when the class
   * loads, from a system setting, with 8 passed as the default.
   */
  private static final int PREFIX_CHAR_LIMIT = SystemSettings.getInt("jira.prefixed.search.char.limit", DEFAULT_CHAR_LIMIT);
  /**
   * Matches runs of punctuation and symbol characters. buildSearchText splits on it, so these
   * characters act only as word separators and never reach the search text.
   */
  private static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[\\+\\-\\&\\|\\!\\(\\)\\{\\}\\[\\]\\^\\\"\\~\\*\\?\\\\\\.\\,\\;\\`\\=\\'\\/\\>\\<\\#\\$\\%\\@]+");

  public static BaseMarker createInFilter(Collection<String> projects) {
    return new ItemCollectionResult(IssueField.PROJECT_ID, projects);
  }

  public static BaseMarker createNotInFilter(Collection<String> projects) {
    return new ItemCollectionResult(IssueField.TYPE_ID, projects);
  }

  public static BaseMarker createKeysFilter(Collection<String> keys) {
    return new ChangeSet(IssueField.LIST_FIXED_VERSION, keys, null);
  }

  public static BaseMarker createEmptyKeysFilter() {
    return new FieldKeyHolder(IssueField.LIST_FIXED_VERSION);
  }

  public static BaseMarker createKeysPresentFilter() {
    return new SingleTypeFilter(IssueField.LIST_FIXED_VERSION);
  }


  public static BaseMarker createListValuesFilter(Collection<String> p) {
    return new ChangeSet(IssueField.LIST_COMPONENTS, p, null);
  }

  public static BaseMarker createEmptyListValuesFilter() {
    // Same ChangeSet as createListValuesFilter, but built with an empty collection of values.
    return new ChangeSet(IssueField.LIST_COMPONENTS, Collections15.emptyCollection(), null);
  }

  public static BaseMarker createSetValuesFilter(Collection<String> p) {
    return new ChangeSet(IssueField.LIST_VERSIONS, p, null);
  }

  public static BaseMarker createEmptySetValuesFilter() {
    return new ChangeSet(IssueField.LIST_VERSIONS, Collections15.emptyCollection(), null);
  }

  public static BaseMarker createKeysAbsentFilter() {
    return new SingleTypeFilter(IssueField.LIST_VERSIONS);
  }



  public static BaseMarker createTextFilter(Collection<String> searchStrs, boolean strict, IssueField... fields) {
    return createTextFilterFromList(searchStrs, strict, Arrays.asList(fields));
  }

  public static BaseMarker createTextFilterFromList(Collection<String> searchStrs, boolean strict, Collection<IssueField> fields) {
    // Returns null instead of a marker when there are no fields to search or the input builds no
    // search text, so callers must handle a missing filter.
    if (fields == null || fields.isEmpty())
      return null;
    String text = buildSearchText(searchStrs, strict);
    if (text == null || text.length() == 0)
      return null;
    TextFieldsFilter filter = new TextFieldsFilter(text, fields);
    return filter;
  }

  public static BaseMarker createAssigneeUserFilter(String name) {
    return new FilterRef(IssueField.REPORTER_USER, name, SearchTarget.USER);
  }

  public static BaseMarker createEmptyAssigneeFilter() {
    return new FilterRef(IssueField.REPORTER_USER, "", SearchTarget.EMPTY);
  }

  public static BaseMarker createAssigneeGroupFilter(String groupName) {
    return new FilterRef(IssueField.REPORTER_USER, groupName, SearchTarget.GROUP);
  }

  public static BaseMarker createReporterUserFilter(String name) {
    return new FilterRef(IssueField.ASSIGNEE_USER, name, SearchTarget.USER);
  }

  public static BaseMarker createEmptyReporterFilter() {
    return new FilterRef(IssueField.ASSIGNEE_USER, "", SearchTarget.EMPTY);
  }

  public static BaseMarker createReporterGroupFilter(String groupName) {
    return new FilterRef(IssueField.ASSIGNEE_USER, groupName, SearchTarget.GROUP);
  }

  public static BaseMarker createParentIdsFilter(Collection<String> p) {
    return new ItemCollectionResult(IssueField.STATUS_ID, p);
  }

  public static BaseMarker createPriorityIdsFilter(Collection<String> p) {
    return new ItemCollectionResult(IssueField.PRIORITY_ID, p);
  }

  public static BaseMarker createResolutionIdsFilter(Collection<String> p) {
    return new ItemCollectionResult(IssueField.RESOLUTION_ID, p);
  }


  public static BaseMarker createEmptyResolutionFilter() {
    return new FieldKeyHolder(IssueField.RESOLUTION_ID);
  }


  public static BaseMarker createUpdatedBeforeFilter(Date date) {
    return new ReloadContext(IssueField.CREATED, SearchDirection.SEARCH_BEFORE, date);
  }

  public static BaseMarker createUpdatedAfterFilter(Date date) {
    return new ReloadContext(IssueField.CREATED, SearchDirection.SEARCH_AFTER, date);
  }

  public static BaseMarker createCreatedBeforeFilter(Date date) {
    return new ReloadContext(IssueField.RESOLVED, SearchDirection.SEARCH_BEFORE, date);
  }

  public static BaseMarker createCreatedAfterFilter(Date date) {
    return new ReloadContext(IssueField.RESOLVED, SearchDirection.SEARCH_AFTER, date);
  }

  public static BaseMarker createDueBeforeFilter(Date date) {
    return new ReloadContext(IssueField.UPDATED, SearchDirection.SEARCH_BEFORE, date);
  }

  public static BaseMarker createDueAfterFilter(Date date) {
    return new ReloadContext(IssueField.UPDATED, SearchDirection.SEARCH_AFTER, date);
  }

  public static BaseMarker createResolvedBeforeFilter(Date date) {
    return new ReloadContext(IssueField.DUE, SearchDirection.SEARCH_BEFORE, date);
  }

  public static BaseMarker createResolvedAfterFilter(Date date) {
    return new ReloadContext(IssueField.DUE, SearchDirection.SEARCH_AFTER, date);
  }

  public static BaseMarker createSingleFieldFilter(String fieldId, String value) {
    // A single id/value pair, held as two one-element parallel arrays.
    return new ParallelStringArray(new String[] {fieldId}, new String[] {value});
  }
  
  public static BaseMarker createMultiFieldFilter(String fieldId, List<String> values) {
    // An empty list trips the assertion when assertions are enabled; otherwise it yields null.
    if(values.size() == 0) {
      assert false : fieldId;
      return null;
    }
    // The first key is the bare field id and later keys get an index suffix. For field f and
    // values [x, y, z], the keys are f, f:1 and f:2, paired with x, y and z.
    String keys[] = new String[values.size()];
    keys[0] = fieldId;
    for(int i= 1; i < values.size(); i++) {
      keys[i] = fieldId + ":" + i;
    }
    return new ParallelStringArray(keys, values.toArray(new String[values.size()]));
  }  

  /**
   * Creates a marker of two arrays.
   * Lengths of two arrays MUST match.
   * @param fieldId id of the field
   * @param values array of values
   * @return the filter
   */
  public static BaseMarker createFieldPairsFilter(String[] fieldId, String[] values) {
    return new ParallelStringArray(fieldId, values);
  }

  public static BaseMarker createRepeatedFieldFilter(String fieldId, List<String> values) {
    // Unlike createMultiFieldFilter, every value is paired with the same unsuffixed id. For f and
    // [x, y] the ids are [f, f]; an empty list gives two empty arrays.
    String [] fieldIds = new String[values.size()];
    Arrays.fill(fieldIds, fieldId);
    return createFieldPairsFilter(fieldIds, values.toArray(new String[values.size()]));
  }

  public static String buildSearchText(Collection<String> text, boolean strict) {
    // Null or empty input yields null, as does input whose items are all null, blank or pure
    // punctuation.
    if (text == null || text.isEmpty())
      return null;
    StringBuilder b = new StringBuilder();
    for (Iterator<String> ii = text.iterator(); ii.hasNext();) {
      String t = ii.next();
      if (t == null)
        continue;
      // Surrounding whitespace is dropped before splitting, and blank items are skipped entirely.
      t = t.trim();
      if (t.length() == 0)
        continue;

      // Splitting on punctuation breaks "hello world-foo" into "hello world" and "foo"; the space
      // survives because it is not in the pattern.
      String[] words = SPECIAL_CHARS_PATTERN.split(t);
      if (words == null)
        continue;

      for (String word : words) {
        word = word.trim();
        if (word.length() == 0)
          continue;
        // A fragment that still contains a space is sent as a quoted phrase and is not truncated.
        if (word.indexOf(' ') >= 0) {
          word = '"' + word + '"';
        } else {
          int ln = word.length();
          if (ln > 1) {
            // A single word becomes a prefix search: at least one trailing character is dropped
            // and at most PREFIX_CHAR_LIMIT are kept. With 8, "foo" becomes "fo*" and
            // "performances" becomes "performa*"; one-character words stay unchanged.
            int limit = Math.min(PREFIX_CHAR_LIMIT, ln - 1);
            String parStr = word.substring(0, limit);
            word = parStr + '*';
          }
        }
        // Terms are separated by single spaces, with none before the first term.
        if (b.length() > 0)
          b.appendCodePoint(' ');
        // In strict mode every term is prefixed with +, so the example above yields +"hello world"
        // +fo*.
        if (strict)
          b.append('+');
        b.append(word);
      }
    }
    // Null is returned if every fragment was blank after splitting, for example when the input was
    // only punctuation.
    if (b.length() == 0)
      return null;
    else
      return b.toString();
  }

}
