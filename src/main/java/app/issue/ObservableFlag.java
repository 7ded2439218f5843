package app.issue;

/**
 * A boolean that can be read and set from any thread: a BooleanHolder under the name that the
 * sync controller uses.
 */
class ObservableFlag extends BooleanHolder {
  public ObservableFlag(boolean value) {
    super(value);
  }
}
