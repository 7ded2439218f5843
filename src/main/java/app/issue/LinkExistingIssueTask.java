/*
 * Links an issue to another through the web interface in two requests. A GET loads the link form
 * page for the link's id and parses its fields, then the link title and key are added and the form
 * is posted. The redirect handler's flag decides success; on failure the response page is checked
 * for a login prompt and error messages before an UploadException is thrown.
 */
package app.issue;

import org.jdom.Document;
import org.jdom.Element;

class LinkExistingIssueTask extends JiraClientBase {
  private final AddLinkRequest link;

  public LinkExistingIssueTask(ProjectContext ctx, AddLinkRequest link) {
    super(ctx, link.getContext(), true);
    this.link = link;
  }

  @Override
  protected void performLoad() {
  }

  @Override
  protected void performCleanup() {
    AuthToken fields = newDueDateHandler();
    String url = getBaseUrl() + "/secure/LinkExistingIssue.jspa";
    HttpRequest post = lookupValue(url, true);

    fields.put("linkDesc", link.getTitle());
    fields.put("linkKey", link.getUrl());

    // A one-element array lets the handler set the flag and this method read it after the post.
    final boolean[] success = {false};
    post.addHandler(new LinkRedirectHandler(success));

    JiraConstants.addNoCheckHeader(post);

    try {
      post.post(fields);
    } catch (ConflictException e) {
    }

    boolean linkDone = success[0];
    if (!linkDone) {
      Document page = post.getDocument();
      HtmlErrorParser.throwIfLoginRequired(page.getRootElement());
      findPoweredByMessage(page.getRootElement());
      String msg = "Cannot link '" + link.getTitle() + "' " + link.getUrl();
      throw new UploadException(msg, "Failed to link issues", msg, UploadError.GENERIC_UPDATE);
    } else {
      link.setResolved(linkDone);
    }
  }

  private AuthToken newDueDateHandler() {
    String baseUrl = getBaseUrl() + "/secure/LinkExistingIssue!default.jspa?id=";
    HttpRequest get = lookupValue(baseUrl + link.getId(), true);
    get.execute();
    Document page = get.getDocument();
    Element form = XmlHelper.findElement(page.getRootElement(), "form", "action", "LinkExistingIssue.jspa");
    if (form == null) {
      HtmlErrorParser.throwIfLoginRequired(page.getRootElement());
      findPoweredByMessage(page.getRootElement());
      throw new JiraCompatibilityException("Cannot find add link form at " + baseUrl);
    }
    return FormUtils.parseFields(form, false);
  }

  private void findPoweredByMessage(Element page) {
    String msg = "Failed to link issues";
    HtmlErrorParser.throwIfErrors(page, msg);
  }
}
