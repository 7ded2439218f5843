package app.issue;

import org.almworks.util.Util;

/**
 * User name and password for a server, or anonymous access. Two credentials are equal when all
 * three parts are equal.
 */
public class Credentials {
  private final boolean anonymous;
  private final String userName;
  private final String password;

  public Credentials(boolean anonymous, String userName, String password) {
    this.anonymous = anonymous;
    this.userName = userName;
    this.password = password;
  }

  public boolean isAnonymous() {
    return anonymous;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Anonymous access or no user name: there is nothing to log in with.
   */
  public boolean isEmpty() {
    return anonymous || userName == null || userName.length() == 0;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Credentials))
      return false;
    Credentials that = (Credentials) o;
    return anonymous == that.anonymous && Util.equals(userName, that.userName) && Util.equals(password, that.password);
  }

  public int hashCode() {
    return (anonymous ? 1 : 0) + 31 * Util.NN(userName).hashCode() + 961 * Util.NN(password).hashCode();
  }

  public String toString() {
    return anonymous ? "anonymous" : "user " + userName;
  }
}
