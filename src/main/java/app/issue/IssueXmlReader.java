/*
 * Parses an RSS issue export, read with the jdom library, into IssueBuilder objects. getItems
 * checks for an "rss" root and iterates its "item" children. parseItem hands every child element
 * of an item to every parseX method. Each of those methods checks the element name itself and
 * returns at once on a name it does not handle. Malformed entries are logged and skipped, except a
 * non-rss root or an item without a key, which throw IssueParseException. After parsing, the list
 * fields for comments, custom field values and links are set to empty lists if unset, and the
 * project key is derived from the issue key if missing.
 */
package app.issue;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public class IssueXmlReader {
  /**
   * The reader keeps no fields, so this one shared instance serves every parseItem call.
   */
  public static final IssueXmlReader INSTANCE = new IssueXmlReader();

  IssueXmlReader() {
  }

  /**
   * The ordering index passed to addComment is the child position i, which counts skipped
   * non-comment children too, e.g. children [comment, note, comment] give indexes 0 and 2.
   */
  public void parseComments(Element el, IssueBuilder item) {
    if (!"comments".equalsIgnoreCase(el.getName()))
      return;
    List cc = el.getChildren();
    for (int i = 0; i < cc.size(); i++) {
      Element comment = (Element) cc.get(i);
      String name = comment.getName();
      if (!"comment".equalsIgnoreCase(name)) {
        Log.warn("comments contains " + name);
        continue;
      }
      // A missing or non-numeric id becomes -1, but the comment is still added with that id.
      int id = parseCommentId(comment);
      String author = XmlHelper.getAttribute(comment, "author", null, true);
      String created = XmlHelper.getAttribute(comment, "created", null, true);
      String level = XmlHelper.getAttribute(comment, "level", null, true);
      String roleLevel = XmlHelper.getAttribute(comment, "rolelevel", null, true);
      String groupLevel = XmlHelper.getAttribute(comment, "grouplevel", null, true);
      String text = readText(comment);
      Date createdDate = HttpDateParser.parse(created);
      // A created value the parser cannot turn into a date drops the whole comment, unlike a bad
      // id.
      if (createdDate == null) {
        Log.warn("cannot parse date [" + created + "], comment is not added");
        continue;
      }
      item.addComment(id, author, createdDate, level, roleLevel, groupLevel, text, null, null, i);
    }
  }

  private int parseCommentId(Element comment) {
    String s = XmlHelper.getAttribute(comment, "id", null, false);
    if (s == null) {
      Log.warn("could not get comment id [" + XmlHelper.describe(comment) + ']');
      return -1;
    }
    int id = -1;
    try {
      id = Integer.parseInt(s);
    } catch (NumberFormatException e) {
      Log.warn("cannot understand comment id format [" + s + ']');
    }
    return id;
  }

  /**
   * Returns false for a foreign element or an empty base URL, and true otherwise, even if every
   * attachment was skipped.
   */
  public boolean parseAttachments(Element attachments, IssueBuilder item, String baseUrl) {
    if (!"attachments".equalsIgnoreCase(attachments.getName()))
      return false;
    // Each attachment is built from the base URL, so without one nothing can be added.
    if (baseUrl == null || baseUrl.length() == 0) {
      assert false : "no base url";
      return false;
    }
    int index = 0;
    List children = attachments.getChildren();
    for (Iterator ii = children.iterator(); ii.hasNext();) {
      Element attachment = (Element) ii.next();
      String elName = attachment.getName();
      if (!"attachment".equalsIgnoreCase(elName)) {
        Log.warn("attachments contains " + elName);
        continue;
      }
      String id = XmlHelper.getAttribute(attachment, "id", null, true);
      if (id == null) {
        assert false : attachment;
        Log.warn("no attachment id, skipping");
        continue;
      }
      String name = XmlHelper.getAttribute(attachment, "name", null, true);
      if (name == null) {
        assert false : attachment;
        Log.warn("no attachment name, skipping");
        continue;
      }
      String size = XmlHelper.getAttribute(attachment, "size", null, true);
      String author = XmlHelper.getAttribute(attachment, "author", null, true);
      String created = XmlHelper.getAttribute(attachment, "created", null, true);
      // may be null
      index++;
      item.addAttachment(index, baseUrl, id, name, size, author, created);
    }
    return true;
  }

  public void parseLabels(Element el, IssueBuilder item) {
    if (!"labels".equalsIgnoreCase(el.getName()))
      return;
    List cc = el.getChildren();
    List values = Collections15.arrayList();
    for (Iterator ii = cc.iterator(); ii.hasNext();) {
      Element label = (Element) ii.next();
      String name = label.getName();
      if (!"label".equalsIgnoreCase(name)) {
        Log.warn("labels contains " + name);
        continue;
      }
      String text = XmlHelper.getText(label);
      // Labels have no value key, so each becomes a custom field value with a null key.
      CustomFieldValue value = new CustomFieldValue(text, null);
      values.add(value);
    }
    // The labels field is recorded even when the list is empty, under the fixed id "labels" and
    // the labels field type key.
    item.addCustomFieldValues("labels", "com.atlassian.jira.plugin.system.customfieldtypes:labels", null, values);
  }

  public void parseCustomFields(Element el, IssueBuilder item) {
    if (!"customfields".equalsIgnoreCase(el.getName()))
      return;
    List cc = el.getChildren();
    for (Iterator ii = cc.iterator(); ii.hasNext();) {
      Element customField = (Element) ii.next();
      String name = customField.getName();
      if (!"customfield".equalsIgnoreCase(name)) {
        Log.warn("customfields contains " + name);
        continue;
      }
      // Both id and key are required; the display name may be null, since jdom's getChildText
      // returns null for a missing child.
      String id = XmlHelper.getAttribute(customField, "id", null, false);
      String key = XmlHelper.getAttribute(customField, "key", null, false);
      if (id == null) {
        Log.warn("ignoring custom field with null id");
        continue;
      }
      if (key == null) {
        Log.warn("ignoring custom field with null key");
        continue;
      }
      String fieldName = customField.getChildText("customfieldname");
      List values = Collections15.arrayList();
      Element valuesElement = customField.getChild("customfieldvalues");
      if (valuesElement != null) {
        List cv = valuesElement.getChildren();
        for (Iterator iq = cv.iterator(); iq.hasNext();) {
          Element value = (Element) iq.next();
          String valueText;
          // Label values take the plain text; other values go through readText, which decodes them
          // unless they contain CDATA.
          if ("label".equals(value.getName()))
            valueText = XmlHelper.getText(value);
          else
            valueText = readText(value);
          String valueKey = XmlHelper.getAttribute(value, "key", null, false);
          CustomFieldValue customFieldValue = new CustomFieldValue(valueText, valueKey);
          values.add(customFieldValue);
        }
        // dayslastcommented
        if (values.isEmpty()) {
          if ("com.atlassian.jira.toolkit:dayslastcommented".equals(key)) {
            String text = readText(valuesElement);
            if (text != null)
              text = text.trim();
            if (text != null && !text.isEmpty()) {
              CustomFieldValue value = new CustomFieldValue(text, null);
              values.add(value);
            }
          }
        }
      }
      // The field is recorded even with no values, and also when customfieldvalues is absent.
      item.addCustomFieldValues(id, key, fieldName, values);
    }
  }

  public void parseDates(Element el, IssueBuilder item) {
    String elName = el.getName();
    IssueField field;
    if ("created".equalsIgnoreCase(elName))
      field = IssueField.CREATED;
    else if ("updated".equalsIgnoreCase(elName))
      field = IssueField.UPDATED;
    else if ("due".equalsIgnoreCase(elName))
      field = IssueField.DUE;
    else if ("resolved".equalsIgnoreCase(elName))
      field = IssueField.RESOLVED;
    else
      return;
    // Missing or empty text sets nothing at all, not even UPDATED_STRING.
    String straightFormat = XmlHelper.getTextOrNull(el);
    if (straightFormat == null)
      straightFormat = "";
    if (straightFormat.length() == 0)
      return;
    // An unparsable date only logs, but for "updated" the raw string is still stored below, so
    // UPDATED_STRING can be set without UPDATED.
    Date date = HttpDateParser.parse(straightFormat);
    if (date == null)
      Log.warn("cannot parse " + straightFormat);
    else
      item.setValue(field, date);
    // keep UPDATED as date and as string
    if (field == IssueField.UPDATED) {
      item.setValue(IssueField.UPDATED_STRING, straightFormat);
    }
  }

  /**
   * @return the raw text of the "updated" child element
   */
  public static String getUpdatedText(Element report) {
    // Both checks are assertions, so they run only when assertions are enabled.
    Element updated = report.getChild("updated");
    assert updated != null;
    String text = Util.NN(XmlHelper.getTextOrNull(updated));
    assert text.length() > 0;
    return text;
  }

  public void parseTypeId(Element el, IssueBuilder item) {
    // The element name is looked up as a search field; the field is set only when a numeric id
    // attribute is present.
    IssueField f = JiraConstants.getSearchField(el.getName());
    if (f != null) {
      Integer id = parseInteger(el, "id");
      if (id != null)
        item.setValue(f, id);
    }
  }

  public void parseVotes(Element votesEl, IssueBuilder item) {
    if (!"votes".equalsIgnoreCase(votesEl.getName()))
      return;
    IssueField field = IssueField.VOTES;
    String sValue = XmlHelper.getTextOrNull(votesEl);
    // Missing text reaches Integer.parseInt as null and throws NumberFormatException like
    // non-numeric text, so both only log and leave VOTES unset.
    try {
      item.setValue(field, Integer.valueOf(Integer.parseInt(sValue)));
    } catch (NumberFormatException e) {
      Log.warn("int " + sValue + " for " + votesEl.getName());
    }
  }

  public void parseIssueLinks(Element el, IssueBuilder item) {
    if (!"issuelinks".equalsIgnoreCase(el.getName()))
      return;
    List linkTypes = el.getChildren();
    for (Iterator ii = linkTypes.iterator(); ii.hasNext();) {
      Element linkType = (Element) ii.next();
      String name = linkType.getName();
      if (!"issuelinktype".equalsIgnoreCase(name)) {
        Log.warn("issuelinks contains " + name);
        continue;
      }
      // Each link type needs a numeric id; its outward and inward groups are both optional, and
      // each passes its own description attribute down.
      Integer typeId = parseInteger(linkType, "id");
      if (typeId == null) {
        Log.warn("no id in issuelinktype");
        continue;
      }
      String linkTypeName = linkType.getChildText("name");
      Element outward = linkType.getChild("outwardlinks");
      if (outward != null) {
        final String outwardDescription = XmlHelper.getAttribute(outward, "description", null, true);
        addIssueLinks(item, outward, typeId, linkTypeName, LinkDirection2.OUTWARD, outwardDescription);
      }
      Element inward = linkType.getChild("inwardlinks");
      if (inward != null) {
        final String inwardDescription = XmlHelper.getAttribute(inward, "description", null, true);
        addIssueLinks(item, inward, typeId, linkTypeName, LinkDirection2.INWARD, inwardDescription);
      }
    }
  }

  public void parseSubtasks(Element el, IssueBuilder item) {
    if (!"subtasks".equalsIgnoreCase(el.getName()))
      return;
    List subtasks = el.getChildren();
    for (Iterator ii = subtasks.iterator(); ii.hasNext();) {
      Element subtask = (Element) ii.next();
      String name = subtask.getName();
      if (!"subtask".equalsIgnoreCase(name)) {
        Log.warn("sub-tasks contains " + name);
        continue;
      }
      // A sub-task needs a numeric id attribute; its key is the element text.
      Integer id = parseInteger(subtask, "id");
      if (id == null) {
        Log.warn("no sub-task id");
        continue;
      }
      String key = XmlHelper.getText(subtask);
      item.addSubTask(key, id);
    }
  }

  public void parseTimeTracking(Element el, IssueBuilder item) {
    String name = el.getName();
    IssueField field;
    if ("timespent".equalsIgnoreCase(name))
      field = IssueField.TIMESPENT_SECONDS;
    else if ("timeestimate".equalsIgnoreCase(name))
      field = IssueField.ESTIMATE_SECONDS;
    else if ("timeoriginalestimate".equalsIgnoreCase(name))
      field = IssueField.ORIGINAL_ESTIMATE_SECONDS;
    else
      return;
    // The value comes from the seconds attribute, not from the element text.
    Integer seconds = parseInteger(el, "seconds");
    if (seconds == null) {
      Log.warn(name + " without seconds");
      return;
    }
    item.setValue(field, seconds);
  }

  public void parseVersions(Element el, IssueBuilder item) {
    String name = el.getName();
    IssueField field;
    if ("version".equalsIgnoreCase(name))
      field = IssueField.LIST_VERSIONS;
    else if ("fixVersion".equalsIgnoreCase(name))
      field = IssueField.LIST_FIXED_VERSION;
    else if ("component".equalsIgnoreCase(name))
      field = IssueField.LIST_COMPONENTS;
    else
      return;
    String value = XmlHelper.getText(el);
    // Appends one value per element, so repeated version, fixVersion or component elements
    // accumulate in the builder's list.
    item.getList(field).add(value);
  }

  public void parseSimpleField(Element el, IssueBuilder item) {
    IssueField f = JiraConstants.getFieldByName(el.getName());
    if (f == null)
      return;
    String value;
    // Only description and environment go through readText's decoding; other simple fields keep
    // the text as read.
    if (JiraConstants.isDescriptionOrEnvironment(f))
      value = readText(el);
    else
      value = XmlHelper.getText(el);
    item.setValue(f, value);
  }

  /**
   * Empty text is returned as is; if any CDATA node is present the text is returned undecoded,
   * otherwise TextDecoder decodes it.
   */
  private static String readText(Element el) {
    String text = XmlHelper.getText(el);
    if (text.length() == 0)
      return text;
    List content = el.getContent();
    for (Iterator ii = content.iterator(); ii.hasNext();) {
      Content c = (Content) ii.next();
      if (c instanceof CDATA)
        return text;
    }
    text = TextDecoder.decodeText(text);
    return text;
  }

  public void parseUser(Element el, IssueBuilder item) {
    // The username check comes before the name check, so elements without a username are ignored
    // silently, and only foreign elements that carry one are logged.
    String username = XmlHelper.getAttribute(el, "username", null, true);
    if (username == null || username.length() <= 0)
      return;
    String name = el.getName();
    IssueField field;
    if ("assignee".equalsIgnoreCase(name))
      field = IssueField.ASSIGNEE_USER;
    else if ("reporter".equalsIgnoreCase(name))
      field = IssueField.REPORTER_USER;
    else {
      Log.warn("username in " + name);
      return;
    }
    item.setValue(field, username);
  }

  /**
   * Used for both outward and inward groups despite the parameter name; each link needs an
   * issuekey child with a numeric id, and its text is the linked key.
   */
  private void addIssueLinks(IssueBuilder item, Element outwardLinks, int linkTypeId, String linkTypeName,
    LinkDirection2 linkDirection, String linkDescription) {
    List links = outwardLinks.getChildren();
    for (Iterator ii = links.iterator(); ii.hasNext();) {
      Element link = (Element) ii.next();
      Element issueKey = link.getChild("issuekey");
      if (issueKey == null) {
        Log.warn("issuelink does not contain issuekey");
        continue;
      }
      Integer linkedIssueId = parseInteger(issueKey, "id");
      if (linkedIssueId == null) {
        Log.warn("issuekey does not contain id");
        continue;
      }
      String linkedKey = XmlHelper.getText(issueKey);
      item.addIssueLink(linkTypeId, linkTypeName, linkDirection, linkDescription, linkedIssueId, linkedKey);
    }
  }

  private Integer parseInteger(Element fromElement, String id) {
    // A missing attribute gives null without logging; a non-numeric one logs a warning and also
    // gives null.
    String sValue = XmlHelper.getAttribute(fromElement, id, null, false);
    Integer value = null;
    if (sValue != null) {
      try {
        value = Integer.parseInt(sValue);
      } catch (NumberFormatException e) {
        Log.warn(id + " " + sValue + " in " + fromElement.getName());
      }
    }
    return value;
  }

  public static Iterator getItems(Document doc, String debugURL) {
    // A document without a root counts as an empty response, while a root other than "rss" is an
    // error.
    if (!doc.hasRootElement()) {
      Log.warn("No root element at " + debugURL);
      // no root element: treat as a response without items
      return Collections15.emptyIterator();
    }
    Element rss = doc.getRootElement();
    String name = rss.getName();
    if (!"rss".equalsIgnoreCase(name))
      throw new IssueParseException(debugURL, "returned document: " + name);
    return XmlHelper.iterateChildren(rss, "item");
  }

  public static IssueBuilder parseItem(Element el, String debugURL, String scriptBase) {
    IssueBuilder item = new IssueBuilder();
    List cc = el.getChildren();
    IssueXmlReader reader = INSTANCE;
    String debugUpdatedText = null;
    for (Iterator ii = cc.iterator(); ii.hasNext();) {
      Element child = (Element) ii.next();
      // Every child goes to every parser; each parser ignores names it does not own, so the call
      // order only matters where two parsers set the same field.
      reader.parseSimpleField(child, item);
      reader.parseTypeId(child, item);
      reader.parseUser(child, item);
      reader.parseDates(child, item);
      reader.parseTimeTracking(child, item);
      reader.parseVotes(child, item);
      reader.parseVersions(child, item);
      reader.parseComments(child, item);
      reader.parseCustomFields(child, item);
      reader.parseLabels(child, item);
      reader.parseIssueLinks(child, item);
      reader.parseSubtasks(child, item);
      // scriptBase serves as the attachment base URL; it is checked only when an attachments
      // element actually occurs.
      reader.parseAttachments(child, item, scriptBase);
      if (SyncUtil.debugUpdateTime && "updated".equalsIgnoreCase(child.getName())) {
        debugUpdatedText = Util.NN(XmlHelper.getTextOrNull(child));
      }
    }
    // Validation runs before the project key is derived, so projectKeyOf always receives a
    // non-null issue key.
    validateItem(item, debugURL);
    String key = (String) item.getValue(IssueField.KEY);
    String pkey = (String) item.getValue(IssueField.PROJECT_KEY);
    if (pkey == null) {
      // try to find project key in issue key
      pkey = SyncUtil.projectKeyOf(key);
      if (pkey != null) {
        item.setValue(IssueField.PROJECT_KEY, pkey);
      }
    }

    if (SyncUtil.debugUpdateTime) {
      if (debugUpdatedText != null) {
        Date updated = (Date) item.getValue(IssueField.UPDATED);
        Log.debug("upd:: downloaded " + key + "; updated text " + debugUpdatedText + "; updated date " + updated);
      }
    }
    return item;
  }

  /**
   * An item without a key is rejected; the three list fields then get empty lists, so readers can
   * rely on them being non-null, while other list fields are left as parsed.
   */
  private static void validateItem(IssueBuilder item, String debugURL) {
    if (item.getValue(IssueField.KEY) == null) {
      throw new IssueParseException(debugURL, "an item does not have a key");
    }
    ensureListField(item, IssueField.LIST_COMMENTS);
    ensureListField(item, IssueField.LIST_CUSTOM_FIELD_VALUES);
    ensureListField(item, IssueField.LIST_LINKS);
  }

  private static void ensureListField(IssueBuilder item, IssueField field) {
    Object list = item.getValue(field);
    // Only a null value is replaced; an existing list, even an empty one, is kept.
    if (list == null)
      item.setValue(field, (Object) Collections15.emptyList());
  }
}
