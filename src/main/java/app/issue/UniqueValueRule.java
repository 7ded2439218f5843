/*
 * Checks a custom field's values during merge by comparing normalized sets from the current
 * values, the rule's own list and the target's values.
 */
package app.issue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UniqueValueRule extends SetConverter {

  private final String fieldName;
  private final List values;

  public UniqueValueRule(String fieldName, List values) {
    this.fieldName = fieldName;
    this.values = values;
  }

  @Override
  public void merge(IssueValues current, IssueValues target) {
    Map sourceValues = current.getCustomValues();
    Set ourValues = StringUtils2.NORMALIZER.applyAll(toSet((Collection) sourceValues.get(fieldName)));
    Set inputValues = StringUtils2.NORMALIZER.applyAll(toSet(values));
    if (!ourValues.equals(inputValues)) {
      Set originalValues = StringUtils2.NORMALIZER.applyAll(toSet((Collection) target.getCustomValues().get(fieldName)));
      // Throws only when current differs from the list yet equals the target: current {a}, list
      // {b}, target {a} throws; target {c} or list {a} passes.
      if (ourValues.equals(originalValues)) {
        throw new UploadIgnoredException(fieldName, inputValues, ourValues);
      }
    }
  }
}
