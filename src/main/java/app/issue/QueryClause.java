package app.issue;

/**
 * A row of an edit form as the form builders list them: a field editor, or EMPTY, the gap between
 * two groups of rows.
 */
public interface QueryClause {
  QueryClause EMPTY = new QueryClause() {
    public String toString() {
      return "EMPTY";
    }
  };
}
