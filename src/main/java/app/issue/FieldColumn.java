/*
 * Exposes an issue field as a column accessor for table cells. fetch answers NONE unless the
 * source's container is an issue source with a field set. Otherwise it ties a fresh lifecycle to
 * the source's detaches and starts an asynchronous fetch through a FieldValueUpdater. populate
 * looks up the row's field configuration and hands the callback a FieldValueLoader wrapped with
 * the optional sort key factory and comparator.
 */
package app.issue;

import java.util.Comparator;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;

public class FieldColumn implements FieldAccessor {
  final IssueField field;
  final String fieldName;
  final AbstractFilter sortKeyFactory;
  final Comparator comparator;

  public FieldColumn(IssueField field, final String fieldName, AbstractFilter sortKeyFactory, Comparator comparator) {
    this.field = field;
    this.fieldName = fieldName;
    this.sortKeyFactory = sortKeyFactory;
    this.comparator = comparator;
  }

  public static FieldAccessor of(IssueField field) {
    return of(field, null, null);
  }

  public static FieldAccessor of(IssueField field, AbstractFilter sortKeyFactory, Comparator comparator) {
    return new FieldColumn(field, field.getName(), sortKeyFactory, comparator);
  }

  @Override
  public void fetch(ValueSource source, CellSink callback) {
    DataContainer context = source.getContainer();
    if (!(context instanceof IssueSource)) {
      callback.setResult(ValueLoaders.NONE, null);
      return;
    }
    if (((IssueSource)context).getIssueContext().getFieldSet() == null) {
      // A missing field set is unexpected: the assertion flags it when assertions are enabled, and
      // otherwise the cell gets NONE.
      assert false;
      callback.setResult(ValueLoaders.NONE, null);
      return;
    }
    Lifecycle life = new Lifecycle();
    // Registering the dispose detach makes the lifecycle handed to the updater end together with
    // the source's detaches.
    source.getDetaches().add(life.getDisposeDetach());
    source.startFetch(new FieldValueUpdater(this, source, life, callback));
  }

  /**
   * Reads the field set's project value for the row handle, or null when the container is not an
   * issue source.
   */
  static FieldValue2 getIssueConfig(ValueSource values) {
    IssueSource issue = requireIssue(values);
    if (issue == null)
      return null;
    return (FieldValue2)issue.getIssueContext().getFieldSet().project.getValue(values.getHandle());
  }

  private static IssueSource requireIssue(ValueSource values) {
    IssueSource issue = (IssueSource)Util.castNullable(IssueSource.class, values.getContainer());
    if (issue == null)
      assert false : values.getContainer();
    return issue;
  }

  public static void populate(Lifespan life, CellSink callback, ValueSource source, IssueField field, String name, AbstractFilter sortKeyFactory, Comparator comparator)
  {
    FieldValue2 issueCfg = getIssueConfig(source);
    IssueSource issue = requireIssue(source);
    if (issue == null || issueCfg == null) {
      callback.setResult(ValueLoaders.NONE, null);
      return;
    }
    // The key comes from the accessor name but is shown under the configuration's own name.
    callback.setResult(
      LoaderAdapter.wrap(life, new FieldValueLoader(field, issueCfg.getId(), source), sortKeyFactory, comparator),
      source.keyFor(name).withName(issueCfg.getName()));
  }

  @Override
  public ValueLoader getDefaultLoader() {
    return FieldValue2.DEFAULT_LOADER;
  }
}
