package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * A field that gives the forms a model of its value, of the class that the editor expects.
 */
public interface ModelProvider {
  Object loadModel(Lifespan life, ObservableHandle source, FilterOperator op, Class expectedClass);
}
