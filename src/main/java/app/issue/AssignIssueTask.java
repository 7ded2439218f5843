/*
 * Assigns an issue on the server by posting the assignee and the issue id to the assign page, then
 * stores on the operation whether the redirect handler reported success. All of this work is done
 * in performCleanup, and performLoad is empty. The response page is checked for login, access and
 * error markers, any of which throws. A ConflictException is swallowed, and the flag is still
 * stored after it.
 */
package app.issue;

import org.jdom.Document;
import org.jdom.Element;

public class AssignIssueTask extends JiraClientBase {
  private final AssignIssueOperation request;

  public AssignIssueTask(ProjectContext context, AssignIssueOperation request) {
    super(context, request.getContext(), true);
    this.request = request;
  }

  @Override
  protected void performLoad() {
  }

  @Override
  protected void performCleanup() {
    HttpRequest httpRequest = lookupValue(getBaseUrl() + "/secure/AssignIssue.jspa", true);
    AuthToken params = AuthToken.create();
    params.put("assignee", request.releaseContext());
    params.put("id", String.valueOf(request.getIssueId()));
    // A one-element array lets BrowseUrlRedirectHandler set the outcome from inside its callback.
    // It stays false unless the handler sets it.
    boolean[] ok = {false};
    httpRequest.addHandler(new BrowseUrlRedirectHandler(ok));
    JiraConstants.addNoCheckHeader(httpRequest);
    try {
      final HttpRequest response = httpRequest.post(params);
      final Document document = response.getDocument();
      handleResponse(document);
    } catch (ConflictException e) {
      // ignore
    }
    // This line is reached after a normal response or after a swallowed ConflictException. Any
    // other exception propagates and skips the call.
    request.setAssigned(ok[0]);
  }

  /**
   * The checks run in the order login, access denied, then generic errors, so the first one that
   * matches decides which exception is thrown.
   */
  private void handleResponse(Document document) {
    final Element doc = document.getRootElement();
    HtmlErrorParser.throwIfLoginRequired(doc);
    HtmlErrorParser.throwIfAccessDenied(doc, "Assign", null);
    HtmlErrorParser.throwIfErrors(doc, "Failed to assign issue");
  }
}
