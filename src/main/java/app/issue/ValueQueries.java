package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Value lists that follow the local store.
 */
public class ValueQueries {
  private ValueQueries() {
  }

  /**
   * The values of the field that the selection offers, read again after each commit to the store
   * until the lifespan ends. With topLevel, values that have a parent are left out.
   */
  public static ValueList watch(Lifespan life, final IssueSelection selection, final IssueValues2 values,
    final boolean topLevel)
  {
    final ValueList list = new ValueList();
    list.setValues(select(selection, values, topLevel));
    ((Factory) ServiceLocator.get(Factory.ROLE)).addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        list.setValues(select(selection, values, topLevel));
      }
    });
    return list;
  }

  private static List select(IssueSelection selection, IssueValues2 values, boolean topLevel) {
    List result = Collections15.arrayList(values.select(selection));
    if (topLevel) {
      for (Iterator it = result.iterator(); it.hasNext();) {
        Artifact item = ((ColumnValue) it.next()).getArtifact();
        if (item != null && item.getFieldValue().getArtifactValue().get(IssueAttributes.PARENT) != null)
          it.remove();
      }
    }
    return result;
  }
}
