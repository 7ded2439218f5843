package app.issue;

import java.util.List;
import java.util.concurrent.Executor;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * What the details panel shows of one issue, with the warnings gathered about it. Listeners
 * attached for a lifespan are told, through their executor, each time the view is refreshed.
 */
public class IssueView {
  /**
   * The view of no issue.
   */
  public static final IssueView EMPTY = new IssueView();

  public final Warnings messages = new Warnings();
  private final ChangeSignal changes = new ChangeSignal();
  private final FieldValue2 issue;

  private IssueView() {
    this(null);
  }

  private IssueView(FieldValue2 issue) {
    this.issue = issue;
  }

  /**
   * The view of the issue, refreshed each time the source's values change.
   */
  public static IssueView create(FieldValue2 issue, ValueSource source) {
    final IssueView view = new IssueView(issue);
    source.addListener(new Refreshable() {
      public void refresh() {
        view.refresh();
      }
    });
    return view;
  }

  public String toString() {
    return "IssueView[" + issue + "]";
  }

  public void attach(Lifespan life, Executor executor, Refreshable listener) {
    changes.addListener(life, executor, listener);
  }

  public void refresh() {
    changes.fireChanged();
  }

  /**
   * The warnings about the issue, in the order they were given.
   */
  public static class Warnings {
    private final List warnings = Collections15.arrayList();

    public synchronized void warn(String text) {
      warnings.add(text);
    }

    public synchronized List getWarnings() {
      return Collections15.arrayList(warnings);
    }
  }
}
