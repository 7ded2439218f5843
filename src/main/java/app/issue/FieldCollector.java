package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.detach.Lifespan;

/**
 * Collects the items that a query finds into the model, and collects them again after each
 * commit to the store until the lifespan ends. The results built on it list these items.
 */
class FieldCollector {
  private final ValueModel model;
  private final String name;

  FieldCollector(ValueModel model, String name) {
    this.model = model;
    this.name = name;
  }

  /**
   * A null filter keeps every item of the source.
   */
  void start(Lifespan life, Query source, Expression filter) {
    final Query query = filter == null ? source : source.filter(filter);
    model.setValue(query.toList());
    ((Factory) ServiceLocator.get(Factory.ROLE)).addListener(life, new CommitCallback() {
      public void committed(IssueSession session) {
        model.setValue(query.toList());
      }
    });
  }

  List getValues() {
    List values = (List) model.getValue();
    return values == null ? Collections.EMPTY_LIST : values;
  }

  public String toString() {
    return name;
  }
}
