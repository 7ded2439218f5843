package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * The items whose value of the field is one of the values chosen in the session (under
 * IssueValues2.VALUES_KEY); an entry of the list may wrap its value.
 */
class ValuesQueryConstraint extends Constraint {
  ValuesQueryConstraint(final IssueValues2 values, final SessionContext session) {
    super(new Expression() {
      public boolean matches(ArtifactValue item) {
        Object value = item.get(values.getMetaKey());
        List chosen = (List) session.getValue(IssueValues2.VALUES_KEY);
        if (value == null || chosen == null)
          return false;
        for (Iterator it = chosen.iterator(); it.hasNext();) {
          Object entry = it.next();
          if (entry instanceof ListEntry)
            entry = ((ListEntry) entry).getValue();
          else if (entry instanceof OptionItem)
            entry = ((OptionItem) entry).getValue();
          if (entry instanceof ColumnValue && FieldUtils.equal(((ColumnValue) entry).getArtifact(), value))
            return true;
        }
        return false;
      }
    });
  }
}
