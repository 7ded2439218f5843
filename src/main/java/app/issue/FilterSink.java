package app.issue;

/**
 * Takes the filters published for a list; each new filter replaces the one pushed before.
 */
public interface FilterSink {
  void push(AbstractFilter filter);
}
