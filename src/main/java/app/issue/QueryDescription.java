package app.issue;

import java.util.List;

/**
 * What running a query on the server takes: its requests, a warning about them, or the error that
 * keeps it from running.
 */
public class QueryDescription {
  private List requests;
  private String warning;
  private String error;
  private boolean valid = true;

  public void setRequests(List requests) {
    this.requests = requests;
  }

  public void setWarning(String warning) {
    this.warning = warning;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public List getRequests() {
    return requests;
  }

  public String getWarning() {
    return warning;
  }

  public String getError() {
    return error;
  }
}
