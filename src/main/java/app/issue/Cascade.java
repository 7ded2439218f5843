/*
 * Abstract base for cascade values. Each has an id, a label, a scope artifact and optional min and
 * max bounds, and subclasses resolve it to an artifact. The two factories build either a
 * FixedFieldValue from a number and label pair, or a chain of ParentFieldValue nodes from matched
 * custom field values.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.Util;

public abstract class Cascade {
  public static final int NO_VALUE = -1;
  private final int id;
  private final String label;
  private final Artifact scope;
  private final Integer minValue;
  private final Integer maxValue;

  protected Cascade(int id, String label, Artifact scope, Integer minValue, Integer maxValue) {
    this.id = id;
    this.label = label;
    this.scope = scope;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public int getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public Artifact getScope() {
    return scope;
  }

  public Integer getMinValue() {
    return minValue;
  }

  public Integer getMaxValue() {
    return maxValue;
  }

  public abstract Artifact resolve(IssueProvider provider, IssueValueProvider valueProvider);

  public static Cascade create(Artifact scope, ComponentPair binding, Artifact metaInfo, int id, Integer parent) {
    return new FixedFieldValue((Integer) binding.getFirst(), (String) binding.getSecond(), scope, id, parent, metaInfo);
  }

  /**
   * An empty list gives an EmptyResultProvider. Only the first two matches are used, with the
   * shorter name first; on equal lengths the list order is kept. Each name is parsed as an int. A
   * name that fails to parse is logged but still used as NO_VALUE. Each node is built with the
   * previous node as its last argument, and the last node built is returned. Example: names "10"
   * and "3" give the pair {"3","10"}, and the result is node 10 chained to node 3.
   */
  public static Cascade createCascade(Artifact cascadeScope, List matches) {

    int size = matches.size();
    if (size <= 0) {
      return new EmptyResultProvider(cascadeScope);
    }

    CustomFieldValue[] pair;
    if (size == 1) {
      pair = new CustomFieldValue[]{(CustomFieldValue) matches.get(0)};
    } else {
      CustomFieldValue a = (CustomFieldValue) matches.get(0);
      CustomFieldValue b = (CustomFieldValue) matches.get(1);
      if (Util.NN(a.getName()).length() > Util.NN(b.getName()).length())
        pair = new CustomFieldValue[] {b, a};
      else
        pair = new CustomFieldValue[] {a, b};
    }

    ParentFieldValue parent = null;
    for (int i = 0; i < pair.length; i++) {
      int value = Util.toInt(pair[i].getName(), NO_VALUE);
      if (value == NO_VALUE)
        Log.warn("invalid cascade value: " + matches);
      parent = new ParentFieldValue(value, null, cascadeScope, null, null, parent);
    }

    assert parent != null;
    return parent;
  }
}
