package app.issue;

/**
 * Where the model registry resolves its value loaders: the values are the component kept under
 * the loader.
 */
public interface ServiceGateway {
  Object get(Object key);

  default Object resolve(ValueLoader loader) {
    return get(loader);
  }
}
