/*
 * Wraps one parsed HTML form element with its field name/value pairs and its action, so callers
 * can find a form in a page, fill or inspect its fields, and submit it through a WebIssueLoader. A
 * form is found by an exact action match or by an action that contains every given keyword. Fields
 * are parsed once from the element into an AuthToken, and every setter and writer then changes
 * that object in place. The write methods check the element for a field before reporting it, and
 * they report a written field by adding it to a collection the caller supplies.
 */
package app.issue;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class represents the state of a Jira form -- which are the fields and
 * what actions can they trigger.
 */
public class HtmlForm {
  /**
   * The form element itself; field and label lookups search its descendants.
   */
  private final Element element;
  /**
   * Field values, first parsed from the element; getFields hands out this same object, so changes
   * made through it change what is submitted.
   */
  private final AuthToken fields;
  private final String action;

  private HtmlForm(Element e, AuthToken formFields, String formAction) {
    element = e;
    fields = formFields;
    action = formAction;
  }

  /**
   * Returns null when no form has exactly this action; useJSession is passed on to field parsing.
   */
  public static HtmlForm findByAction(Document document, String action, boolean useJSession) {
    Element f = XmlHelper.findElement(document.getRootElement(),
        "form", "action", action);
    if(f == null) return null;
    AuthToken fields = FormUtils.parseFields(f, useJSession);
    return new HtmlForm(f, fields, action);
  }

  /**
   * Returns the first form the descendant iterator yields whose non-empty action contains every
   * keyword as a substring; with no keywords, the first form with any action matches. For example,
   * keywords "Create" and "Issue" match the action "/CreateIssue.jspa".
   */
  public static HtmlForm findByKeywords(Document document, boolean useJSession, String ... keywords) {
    final Iterator i = XmlHelper.descendants(document.getRootElement(), "form");
    while(i.hasNext()) {
      final Element f = (Element) i.next();
      final String action = f.getAttributeValue("action");
      if(action == null || action.isEmpty()) continue;
      boolean match = true;
      for (String keyword : keywords) {
        if(action.indexOf(keyword) < 0) {
          match = false;
          break;
        }
      }
      if(match) {
        AuthToken fields = FormUtils.parseFields(f, useJSession);
        return new HtmlForm(f, fields, action);
      }
    }

    return null;
  }

  public Document buildDocument(WebIssueLoader page, boolean jSessionId, String originBase) {
    return page.submitForm(element, fields, jSessionId, originBase);
  }

  public HtmlForm followForm(WebIssueLoader source, boolean jSessionId, String jiraBase, String formUri,
    boolean isJiraFormId)
  {
    // Submits this form, then looks in the response for the form whose action is formUri; if none
    // is found, the response root goes to throwIfLoginRequired, and null is returned when that
    // does not throw.
    Document document = buildDocument(source, jSessionId, jiraBase);
    HtmlForm nextForm = findByAction(document, formUri, isJiraFormId);
    if(nextForm == null) {
      HtmlErrorParser.throwIfLoginRequired(document.getRootElement());
    }
    return nextForm;
  }

  /**
   * Throws UploadException instead of returning null when the form has no select of this name.
   */
  public OptionValidator getSelectField(String name) {
    Element select = XmlHelper.findElement(element, "select", "name", name);
    if(select == null) {
      String error = this + ": no field named " + name;
      throw new UploadException(error, "Upload Problem", "We could not upload changes to JIRA:\n" +
          error, UploadError.GENERIC_UPDATE);
    }
    return new OptionValidator(this, select, name);
  }


  public void setField(String name, String value) {
    fields.put(name, value);
  }

  public String getField(String name) {
    return (String) fields.get(name);
  }

  public List getFieldValues(String name) {
    return fields.getAll(name);
  }

  /**
   * Checks only the parsed field values, not the element.
   */
  public void requireField(String name) {
    if(!fields.containsKey(name))
      throw new CompatibilityException(name + " not set");
  }

  public void dump() {
    dumpTo(System.out);
  }

  private void dumpTo(PrintStream stream) {
    stream.println(XmlHelper.toDebugString(element));
  }

  public void writeValue(String name, IssueRequestParams values, IssueField issueField) {
    writeValueTo(name, values, issueField, null, null, null);
  }

  public void writeListValue(final String field, IssueRequestParams values, IssueField issueField,
      final Collection failed)
  {
    // Only a list value is written; any other value, or a form with no multi-select of this name,
    // leaves both the fields and failed unchanged.
    Object value = values.getValue(issueField);
    if(!(value instanceof List)) return;

    // Does this field exists on this page?
    Element listInApp = FieldKind.MULTI_SELECT.find(element, field);
    if(listInApp == null) return;   // field does not exist

    // Values that are not among these options are still added; only a warning is logged.
    final List suggested = FormUtils.getOptionValues(listInApp);

    // Remove any dynamic elements saved from previous values
    fields.clear(field);

    // At this point we are writing to the field
    List list = (List) value;
    for (Object o : list) {
      final String candidate = String.valueOf(o);
      if(!suggested.contains(candidate)) {
        Log.warn("cannot set " + field + " to [" + o + "]: no such option is offered by server");
      }
      fields.add(field, candidate);
    }

    // Added whenever the list was written, whatever the options check found.
    failed.add(issueField);
  }

  /**
   * Same as writeValueIfSet with no translation.
   */
  public void writeValueTo(String name, IssueRequestParams values, IssueField issueField, FieldKind selector,
      String defaultValue, Collection failed)
  {
    writeValueIfSet(name, values, issueField, selector, defaultValue, null, failed);
  }

  public void writeValueIfSet(String name, IssueRequestParams values, IssueField issueField, FieldKind selector,
      String defaultValue, FieldSetSource translation, Collection failed)
  {
    // Nothing is written when the issue has no value for the field or the translation yields null.
    Object fromPage = values.getValue(issueField);
    if(fromPage == null) return;

    // Without a translation the value goes through String.valueOf; for example, Integer 5 becomes
    // "5".
    String stringValue = translation == null
        ? String.valueOf(fromPage)
        : (String) translation.convert(fromPage);
    if(stringValue == null) return;

    // Does this field exists on this page?
    boolean fieldExists = true;
    // With a selector, a missing element of that kind ends the call without writing. Without one,
    // the value is still written when no input, select, multi-select, textarea, checkbox or radio
    // has the name, but it is then not added to failed.
    if(selector != null) {
      Element element = selector.find(this.element, name);
      if (element == null) return;   // field does not exist
    } else {
      // even if we don't know what kind of field is expected, we still check whether it exists
      boolean anything =
          FieldKind.INPUT.find(this.element, name) != null ||
          FieldKind.SELECT.find(this.element, name) != null ||
          FieldKind.MULTI_SELECT.find(this.element, name) != null ||
          FieldKind.TEXTAREA.find(this.element, name) != null ||
          FieldKind.CHECKBOX.find(this.element, name) != null ||
          FieldKind.RADIO.find(this.element, name) != null;
      fieldExists = anything;
    }

    // At this point we are actually writing the field
    boolean contains = defaultValue != null && defaultValue.equals(stringValue) && fields.containsKey(name);
    // An existing value is kept only when the new value equals defaultValue and the name is
    // already set; for example, defaultValue "-1", value "-1" and a parsed field present leave the
    // parsed value in place.
    if(!contains) {
      fields.put(name, stringValue);
    }
    if(fieldExists && failed != null) failed.add(issueField);
  }

  /**
   * @return null if all fields are filled; a ComponentPair of the field label and the
   * field id if a required field is missing. When nothing is missing, the ids of the
   * custom fields found are added to {@code failed}.
   */
  public ComponentPair collectCustomFields(IssueRequestParams values, Collection failed,
      IssueRequestParams listedOptions)
  {
    // Visits every descendant; each input or select whose name starts with customfield is handled
    // once, even when several elements share that name.
    Iterator i = element.getDescendants();
    Set retrieved = Collections15.hashSet();
    while(i.hasNext()) {
        Content d = (Content) i.next();
        if(!(d instanceof Element)) continue;
        Element e = (Element) d;
        String name = e.getName();
        if(!("input".equalsIgnoreCase(name) || "select".equalsIgnoreCase(name))) continue;

        String id = XmlHelper.getAttribute(e, "name", null, false);
        if(id == null || !id.startsWith("customfield") || retrieved.contains(id)) continue;

        ComponentPair missingFields = fillCustomField(values, e, fields, id, listedOptions);
        // Stops at the first required custom field that has no value; fields filled before it stay
        // changed, and failed is left untouched.
        if (missingFields != null) return missingFields;
        retrieved.add(id);
    }

    // Ids are added only when no required field was missing.
    failed.addAll(retrieved);
    return null;
  }

  private ComponentPair fillCustomField(IssueRequestParams values, Element inputs, AuthToken fields, String fieldId,
      IssueRequestParams listedOptions) {
    Map definedInApp = values.getParamsView();
    // Values set on the issue come first; listedOptions is consulted only when the issue has no
    // list for this id.
    List list = definedInApp == null ? null : (List) definedInApp.get(fieldId);

    if(list == null) {
      Map availableOptions = listedOptions == null ? null : listedOptions.getParamsView();
      list = availableOptions == null ? null : (List) availableOptions.get(fieldId);
    }

    // With no list anywhere, the field is reported only if a required label is found; an optional
    // field is left as it is and still counts as retrieved.
    if(list == null) {
      final String fieldName = findFieldLabel(inputs);
      if(fieldName != null) return ComponentPair.of(fieldName, fieldId);
    } else {
      // Clears the id before adding each item, so the stored values end up being exactly the list.
      fields.clear(fieldId);
      for (Object item : list) {
        String value = (String) item;
        fields.add(fieldId, value);
      }
    }

    return null;
  }

  /**
   * Searches label elements before legend elements in the enclosing row or cell and returns the
   * text of the first one marked required; unmarked labels are skipped.
   */
  private String findFieldLabel(Element inputs) {
    final Element rowOrCell = findLabelCell(inputs);
    if(rowOrCell == null) return null;

    for(String name : new String[] {"label", "legend"}) {
      final Iterator labels = XmlHelper.descendants(rowOrCell, name);
      while(labels.hasNext()) {
        final Element label = (Element) labels.next();
        final boolean required = isRequired(label);
        if(!required) continue;
        return readLabelText(label);
      }}

    return null;
  }

  /**
   * Tries an enclosing field-group div, then a group fieldset, and for table layouts the tr around
   * an enclosing td; returns null when none is found.
   */
  private Element findLabelCell(Element inputs) {
    Element rowOrCell = XmlHelper.findAncestor(inputs, JiraConstants.FIELD_GROUP_DIV, 1);
    if(rowOrCell == null) rowOrCell = XmlHelper.findAncestor(inputs, JiraConstants.GROUP_FIELDSET, 2);

    // Maybe that's how the page is laid out
    if(rowOrCell == null) {
      if(XmlHelper.findAncestor((Content) inputs, "td") != null)
        rowOrCell = XmlHelper.findAncestor((Content) inputs, "tr");
    }
    return rowOrCell;
  }

  /**
   * A label counts as required when it, or any span inside it, has the class required, or when a
   * span inside it has icon-required.
   */
  private boolean isRequired(Element label) {
    if(FormUtils.hasClass(label, "required")) return true;

    final Iterator spans = XmlHelper.descendants(label, "span");
    while(spans.hasNext()) {
      Element span = (Element) spans.next();

      if(FormUtils.hasClass(span, "required")) return true;

      if(FormUtils.hasClass(span, "icon-required")) return true;
    }

    return false;
  }

  /**
   * Strips markers in a fixed order: a leading asterisk, a colon, the word Required, then another
   * colon. For example, "* Due Date: Required" becomes "Due Date: Required", then "Due Date:",
   * then "Due Date".
   */
  private String readLabelText(Element label) {
    String text = XmlHelper.getElementText(label);

    if(text.startsWith("*"))
      text = text.substring(1).trim();

    // Apparently some labels have " Required" at the end
    if(text.endsWith(":")) text = StringUtil.substringBeforeLast(text, ":").trim();
    if(text.endsWith("Required")) text = StringUtil.substringBeforeLast(text, "Required").trim();
    if(text.endsWith(":")) text = StringUtil.substringBeforeLast(text, ":").trim();

    return text;
  }

  /**
   * Submits the form as buildDocument does, but returns the string that submitAndFindKey finds.
   */
  public String buildText(WebIssueLoader source, boolean useJSession, String jiraBaseUrl) {
    return source.submitAndFindKey(element, fields, useJSession, jiraBaseUrl);
  }

  public String toString() {
    return "form(" + action + ")";
  }

  /**
   * Keeps the same element; only the action reported by toString differs, along with a fields
   * object obtained from AuthToken.copyOf.
   */
  public HtmlForm withAction(String action) {
    return new HtmlForm(element, AuthToken.copyOf(fields), action);
  }

  public Element getElement() {
    return element;
  }

  public AuthToken getFields() {
    return fields;
  }
}
