package app.issue;

/**
 * The choices of the link dialog: whether the results are queried again once the links are
 * uploaded.
 */
public class LinkOptions {
  private volatile boolean set;

  public LinkOptions(boolean set) {
    this.set = set;
  }

  public boolean isSet() {
    return set;
  }

  public void setSet(boolean set) {
    this.set = set;
  }
}
