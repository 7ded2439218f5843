/*
 * Returns the IssueDetailsDownloader registered in the source's container under
 * IssueDetailsDownloader.LOG, looked up on each getValue call.
 */
package app.issue;

class UserProvider implements ValueProvider {
  final IssueSource context;

  UserProvider(IssueSource source) {
    this.context = source;
  }

  public IssueDetailsDownloader getUser() {
    return (IssueDetailsDownloader) this.context.container.get(IssueDetailsDownloader.LOG);
  }

  public Object getValue() {
    return this.getUser();
  }
}
