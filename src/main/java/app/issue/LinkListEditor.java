/*
 * Appends the editor's values to the list stored under the context's handle. When that list is
 * absent or a `TaggedList`, a new `TaggedList` is built from the old entries plus each value not
 * already present, and the label is extended with the new names. Any other list is left to the
 * base class.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTextField;

class LinkListEditor extends ListFieldBase {
  LinkListEditor(FilterOperator descriptor, List collection, Artifact fieldDiscriminator)
  {
    super(descriptor, collection, fieldDiscriminator);
  }

  @Override
  public void appendLinkValue(Context cc, JTextField parentControl)
  {
    // With no values there is nothing to append, and the stored list is left untouched.
    if(values.isEmpty())
      return;
    ObservableHandle clauseKey = cc.getHandle();
    List currentValue = (List)operator.getValue(clauseKey);
    if(currentValue == null || currentValue instanceof TaggedList) {
      SessionContext tempContext = new SessionContext();
      operator.load(tempContext, clauseKey);
      TaggedList tempTagged = new TaggedList();
      StringBuilder newLabel = new StringBuilder();
      if(currentValue != null) {
        tempTagged.addAll(currentValue);
        String oldLabel = ((TaggedList)currentValue).getLabel();
        if(oldLabel != null)
          newLabel.append(oldLabel);
      }
      for (Iterator iterator = values.iterator(); iterator.hasNext();)
      {
        ColumnValue cv = (ColumnValue)iterator.next();
        if(!tempTagged.contains(cv)) {
          tempTagged.add(cv);
          // A space is added only when the label is non-empty and does not already end in one; for
          // example, label "A" plus values B and C gives "A B C", and an empty label plus B gives
          // "B".
          if(newLabel.length() > 0 && newLabel.charAt(newLabel.length() - 1) != ' ')
            newLabel.append(' ');
          newLabel.append(cv.getName());
        }
      }
      tempTagged.setLabel(newLabel.toString());
      operator.setValue(tempContext, tempTagged);
      operator.save(clauseKey, tempContext);
      return;
    } else {
			super.appendLinkValue(cc, parentControl);
      return;
    }
  }
}
