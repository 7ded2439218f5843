package app.issue;

/**
 * A value object that writes itself out when the issue values holding it are initialized.
 */
public interface ActAsBlackBox {
  void persist();
}
