/*
 * Answers isLoginRequired with the negation of the session state's isRequired flag, read from the
 * downloader's connection on each call.
 */
package app.issue;

class LoginRequiredCheck implements LoginCheck {
  final IssueDetailsDownloader context;

  LoginRequiredCheck(IssueDetailsDownloader context) {
    this.context = context;
  }

  public boolean isLoginRequired() {
    return !((SessionState) context.connection.getSession().getState().getValue()).isRequired();
  }
}
