/*
 * Drives a multi-step web form exchange for one issue. It loads the issue through the client and
 * keeps its numeric id, fetches HTML pages through a WebIssueLoader, picks one form on the current
 * page, fills in fields and submits it. The current document, the selected form and the loaded
 * issue data are shared between calls, so a page must be loaded before a form is selected, and a
 * form selected before values are set or it is submitted. Each submit clears the form, and
 * submitMove also clears the document. After a move, the issue key found on the result page is
 * written back into the issue holder.
 */
package app.issue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class retains some session state.
 */
class FormPage {
  private final JiraClientBase loader;
  private final MoveIssueChange issueHolder;
  private final WebIssueLoader docCache;
  /**
   * The form selected on the current document; it stays null until a select method finds one and
   * is cleared again after each submit.
   */
  private HtmlForm form = null;
  private Document document = null;
  /**
   * Issue data from the last loadIssue; getFormValue reads it directly, so loadIssue has to run
   * first.
   */
  private IssueBuilder result;
  /**
   * Stays zero after reset until loadIssueFields stores the id read from the loaded issue.
   */
  private int issueId;

  FormPage(JiraClientBase loader, MoveIssueChange issueHolder) {
    this.loader = loader;
    this.issueHolder = issueHolder;
    this.docCache = new WebIssueLoader(loader);
  }

  /**
   * Resets all internal session data.
   */
  public void reset() {
    this.docCache.clearFormUrl();
    this.issueId = 0;
    this.form = null;
    this.document = null;
  }

  /**
   * Loads the issue and remembers its id.
   */
  public void loadIssue(ChangeTracker tracker, String logPrefix) {
    // Clearing first means that a failed load leaves no id, page or form from an earlier issue
    // behind.
    reset();
    docCache.applyWorkaround(tracker.getToken(), logPrefix);
    loadIssueFields(tracker, logPrefix);
  }

  private void loadIssueFields(ChangeTracker tracker, String logPrefix) {
    String token = tracker.getToken();
    Date lastUpdate = tracker.getTimestamp();
    try {
      result = loader.getIssue(token, logPrefix + ".0-load");
      // The tracker's timestamp is checked against the server's UPDATED value before the id is
      // taken from the loaded data.
      SyncUtil.checkUpdateConflict(lastUpdate, (Date) result.get(IssueField.UPDATED), tracker, issueHolder);
      Integer id = (Integer) result.get(IssueField.KEY_ID);
      // A loaded issue with no id is raised as an upload without result instead of being stored as
      // zero.
      if(id == null) throw new UploadNoResultException(this, token, "id");
      this.issueId = id;
    } catch(FilterException e) {
      // A FilterException from the client becomes an issue-not-found error for this token.
      throw new IssueNotFoundException(token, e);
    }
  }

  public int getIssueId() {
    return issueId;
  }

  public void loadDocument(String relativeUrl, String token) {
    docCache.setRelativeUrl(relativeUrl);
    this.document = docCache.loadDocument(token);
    // Every loaded page is checked for a login prompt, so an expired session fails here and not
    // later during the form lookup.
    HtmlErrorParser.throwIfLoginRequired(document.getRootElement());
  }

  public void moveToSubtask(String addressForm, String logPrefix, boolean isNewConvert) {
    // For example, addressForm "x" with isNewConvert set loads "x!default.jspa?decorator=none&id="
    // followed by the loaded issue id.
    if (isNewConvert) {
      addressForm += "!default.jspa";
    }
    loadDocument(addressForm + "?decorator=none&id=" + getIssueId
      (), "startMoveSubtask");
  }

  public void submitForm(boolean isLongWait, String logPrefix) {
    // With no selected form there is nothing to post, so the error is logged with the script
    // prefix and raised as a compatibility error.
    if (form == null) {
      Log.error("No current form. Script " + logPrefix + " failed.");
      throw new CompatibilityException("Internal error. Upload not possible.");
    }
    document = form.buildDocument(this.docCache, isLongWait, logPrefix);
    HtmlErrorParser.throwIfLoginRequired(document.getRootElement());
    // The response page becomes the current document, and the form is cleared so that the next
    // step has to select one again.
    form = null;
  }

  public boolean selectForm(String fieldName) {
    // The old form is cleared first, so a failed lookup leaves no stale form from an earlier page.
    this.form = null;
    if (document == null) {
      Log.error("No document loaded. Cannot find form " + fieldName);
      return false;
    }
    form = HtmlForm.findByAction(document, fieldName, true);
    return form != null;
  }

  public Object getFormValue(IssueField key) {
    Object value = result.get(key);
    return value;
  }

  public void selectFormByAction(String action) {
    if (document == null) {
      Log.error("No document loaded. Cannot find mandatory form wrapper " + action);
      this.form = null;
    } else {
      this.form = HtmlForm.findByAction(document, action, true);
    }
    if (form == null) {
      // Before the missing form is reported, the page is checked for an access-denied message so
      // that a permission problem gets its own error. With no document, getRootElement supplies an
      // empty html element to check.
      HtmlErrorParser.throwIfAccessDenied(getRootElement(), "move", "cannot understand move issue page");
      throw new JiraCompatibilityException("cannot find form with " + action + " action");
    }
  }

  public void selectFormByFields(String... fieldNames) {
    if (document == null) {
      Log.error("No document loaded. Cannot find mandatory form wrapper " + Arrays.toString(fieldNames));
      this.form = null;
    } else {
      this.form = HtmlForm.findByKeywords(document, true, fieldNames);
    }
    if (form == null) {
      // Same order as selectFormByAction: the access-denied check runs first, then a compatibility
      // error names the field names that were searched for.
      HtmlErrorParser.throwIfAccessDenied(getRootElement(), "move", "cannot understand move issue page");
      throw new JiraCompatibilityException("cannot find form with " + Arrays.toString(fieldNames) + " action");
    }
  }

  public Element findFormElement(String tag, String attribute, String equalsTo) {
    if (form == null) {
      Log.error("No form specified. Cannot find <" + tag + "> where " + attribute + "=" + equalsTo);
      // This returns null instead of throwing; checkOptionAndSet reads null as "option not
      // present".
      return null;
    }
    return XmlHelper.findElement(form.getElement(), tag, attribute, equalsTo);
  }

  public void setFormValue(String id, String value) {
    if (form == null) {
      // With no form selected, the value is only logged and then dropped.
      Log.error("No form specified. Cannot set " + id + "=" + value);
    } else {
      form.setField(id, value);
    }
  }

  public boolean hasForm() {
    return form != null;
  }

  public List getFormValues(String id) {
    if (form == null) {
      Log.error("No form specified. Cannot get values for " + id);
      return Collections15.emptyList();
    } else {
      return form.getFieldValues(id);
    }
  }

  public HtmlForm getForm() {
    return form;
  }

  public void submitMove(boolean reportIO, String logPrefix) {
    // Posts the selected form's element and field values; the response then replaces the current
    // document.
    this.document = docCache.submitForm(form.getElement(), form.getFields(), reportIO, logPrefix);
    HtmlErrorParser.throwIfLoginRequired(document.getRootElement());
    this.form = null;
    String key = WebIssueLoader.findIssueKey(document.getRootElement());
    // The result page is kept locally so that its title can still be read for an error after the
    // document field is cleared.
    Document doc = this.document;
    document = null;
    if(key != null) {
      // Renaming the holder and updating its source token makes later requests address the moved
      // issue by its new key.
      issueHolder.setName(key);
      issueHolder.getSource().setToken(key);
    } else {
      // Without a key, a title that is a direct child of the root and contains "error" in any case
      // is raised as a typed move failure carrying the server's text. Any other page gives a
      // compatibility error.
      Element title = doc != null ? XmlHelper.findChild(doc.getRootElement(), "title") : null;
      String errorMessage = title != null ? XmlHelper.getText(title) : null;
      boolean handled = errorMessage != null && Util.lower(errorMessage).indexOf("error") >= 0;
      if(handled)
        throw new TypedServiceException(errorMessage, errorMessage, "Jira server returned: '" + errorMessage + "'", UploadError.MOVE_FAILED);
      else
        throw new JiraCompatibilityException("cannot find new key for moved issue " + issueHolder.getSource());
    }
  }

  public Element getRootElement() {
    if (document == null) {
      Log.error("No document loaded. Cannot get root element");
      // Returns an empty html element instead of null, so callers can search it without checking
      // for null.
      return new Element("html");
    } else {
      return document.getRootElement();
    }
  }

  public void checkOptionAndSet(String parameterName, String optionValue, String optionName) {
    // An option counts as present when the form has an input whose value attribute equals
    // optionValue. Otherwise the error names the page by its head/title text, or "page" when there
    // is none.
    if(findFormElement("input", "value", optionValue) == null) {
      Element rootElement = getRootElement();
      Element head = XmlHelper.findChild(rootElement, "head");
      Element titleElement = head != null ? XmlHelper.findChild(head, "title") : null;
      String pageName = titleElement != null ? titleElement.getTextTrim() : "page";
      String errorText = "Option " + optionName + " not found on " + pageName;
      throw new AccessDeniedError(optionName, errorText);
    }
    setFormValue(parameterName, optionValue);
  }

  public void selectAndSubmit(String formName, String logPrefix) {
    // Selecting first means that a missing form throws before any request is sent.
    selectFormByAction(formName);
    submitMove(false, logPrefix);
  }

  public String describeForm() {
    if (form == null)
      return "<no form>";
    // Text for messages: the form's action attribute, or a placeholder when there is no form or no
    // action.
    String action = XmlHelper.getAttribute(form.getElement(), "action", null, false);
    return action != null ? action : "<missing action on form>";
  }
}
