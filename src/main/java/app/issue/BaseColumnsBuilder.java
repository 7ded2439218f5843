package app.issue;

import java.util.Collection;
import java.util.Collections;

/**
 * Builds the columns of a connection's issue table and its view model from the connection's
 * fields; refresh builds them anew, for the types below the root item.
 */
public abstract class BaseColumnsBuilder {
  protected abstract Artifact getRootArtifact();

  protected abstract Object buildQuery(Collection types);

  // the view model that the last refresh built
  private Object viewModel;

  public synchronized void refresh() {
    viewModel = buildQuery(Collections.singletonList(getRootArtifact()));
  }

  /**
   * The view model that the last refresh built; null before the first.
   */
  public synchronized Object getViewModel() {
    return viewModel;
  }
}
