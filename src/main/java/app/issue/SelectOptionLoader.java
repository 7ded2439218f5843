/*
 * Fills one kind of server data from a select element on the issue navigator page. Each option
 * with a numeric id of 0 or more becomes a FieldValues entry holding its id, text and an optional
 * icon URL. Entries are numbered from 1 in page order. The group is stored in the source only when
 * at least one option was accepted, and a missing page or select is just logged.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class SelectOptionLoader {
  /**
   * Group 1 is the URL inside background-image: url(...), without any quotes around it.
   */
  private static final Pattern backgroundImagePattern = Pattern.compile("background\\-image\\: url\\([\\'\\\"]?([^\\)\\'\\\"]+)[\\'\\\"]?\\)");

  static void loadOptions(DocumentSource source, ServerDataType sdt, String name) {
    Document doc = source.getNavigatorDocument((Integer)null, (Integer)null);
    if(doc == null) {
      Log.warn("cannot load " + sdt);
      return;
    }
    Element root = doc.getRootElement();
    Element select = XmlHelper.findElement(root, "select", "name", name);
    if(select == null) {
      Log.warn("cannot load " + sdt.toString() + " from issue navigator");
      return;
    }

    List options = XmlHelper.findElements(select, "option");
    ProjectGroup group = new ProjectGroup(sdt);
    int index = 0;
    for (Iterator it = options.iterator(); it.hasNext();) {
      Element option = (Element) it.next();
      FieldValues fv = parseOption(source, option);
      if(fv != null) {
        // The index counts only accepted options, so skipped options leave no gaps.
        fv.put(IconPreferenceKeys.FIELD_KEY, ++index);
        if(sdt == ServerDataType.PRIORITIES)
          fv.put(ColorField.color, "");
        group.addEntry(fv);
      }
    }
    if(!group.isEmpty())
      source.setServerInfo(group);
  }

  static FieldValues parseOption(DocumentSource source, Element option) {
    String id = XmlHelper.getAttribute(option, "value", null, false);
    // Options with no value, or with a value Util.toInt reads below 0 (such as -1 or text), are
    // not entries.
    if(id == null || id.length() == 0)
      return null;

    if(Util.toInt(id, -1) < 0)
      return null;

    FieldValues result = new FieldValues();
    result.put(IconPreferenceKeys.ID, id);
    result.put(IconPreferenceKeys.NAME, XmlHelper.getElementText(option));
    // Icon fields default to empty strings and are overwritten only when the style names an image.
    result.put(IconPreferenceKeys.ICON_ALIAS, "");
    result.put(IconPreferenceKeys.ICON_URL_KEY, "");

    String style = XmlHelper.getAttribute(option, "style", null, false);
    if(style != null) {
      Matcher m = backgroundImagePattern.matcher(style);
      if(m.find()) {
        // A style such as background-image: url('/img/p.gif') yields /img/p.gif, which is decoded
        // and then resolved against the source's base URL.
        String url = CookieUtil.decodeUrl(m.group(1));
        url = CookieUtil.resolveUrl(url, source.getBaseUrl());
        result.put(IconPreferenceKeys.ICON_URL_KEY, url);
      }
    }
    return result;
  }
}
