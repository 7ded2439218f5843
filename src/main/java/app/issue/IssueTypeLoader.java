/*
 * Reads the issue types from the issue navigator page and stores them as server info. Each option
 * of the select named "type" becomes a FieldValues entry. The entry is marked standard or sub-task
 * by the last header option before it. When the page's scripts hold addEntry('a', 'b') calls, the
 * entry is also tagged with the ids mapped to its value. A missing page or select only logs a
 * warning, and an empty group is not stored.
 */
package app.issue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

class IssueTypeLoader {
  /**
   * Captures two quoted digit strings, as in addEntry('10', '3'), with whitespace allowed around
   * them.
   */
  private static final Pattern ADD_ENTRY_PATTERN = Pattern.compile("addEntry\\(\\s*\'(\\d+)\'\\s*\\,\\s*\'(\\d+)\'\\s*\\)");

  static void loadIssueTypes(DocumentSource source) {
    Document document = source.getNavigatorDocument((Integer)null, (Integer)null);
    if(document == null) {
      Log.warn("cannot load types");
      return;
    }
    Element root = document.getRootElement();
    Element typeSelect = XmlHelper.findElement(root, "select", "name", "type");
    if(typeSelect == null) {
      Log.warn("cannot load " + ServerDataType.ISSUE_TYPES.toString() + " from issue navigator");
      return;
    }
    Map map = parseScriptMapping(root);
    List list = XmlHelper.findElements(typeSelect, "option");
    ProjectGroup projectgroup = new ProjectGroup(ServerDataType.ISSUE_TYPES);
    boolean subtask = false;
    for(Iterator iterator = list.iterator(); iterator.hasNext();) {
      Element option = (Element)iterator.next();
      String s = XmlHelper.getAttribute(option, "value", null, false);
      if(s == null || s.length() == 0)
        continue;
      // A non-numeric value becomes -1 and matches neither header id.
      int i = Util.toInt(s, -1);
      // group header options switch between standard and sub-task types
      if(i == -2) {
        String text = option.getText();
        if(!"Standard Issue Types".equalsIgnoreCase(text)) {
          Log.warn("unknown text for type option: " + i + text);
        }
        subtask = false;
      }
      else if(i == -3) {
        String text = option.getText();
        if(!"Sub-Task Issue Types".equalsIgnoreCase(option.getText())) {
          Log.warn("unknown text for type option: " + i + text);
        }
        subtask = true;
      }
      // Header options are not skipped here; they too go to parseOption and are dropped only if it
      // returns null.
      FieldValues fieldvalues = SelectOptionLoader.parseOption(source, option);
      if(fieldvalues == null)
        continue;
      List subTypes = collectSubTypes(map, option);
      // Without a mapping for this option, ONLY_IN_PROJECTS_KEY stays unset.
      if(subTypes != null)
        fieldvalues.put(SubtaskFields.ONLY_IN_PROJECTS_KEY, subTypes);
      // The flag comes from the last header seen, and is false before any header.
      fieldvalues.put(SubtaskFields.subtask, Boolean.valueOf(subtask));
      projectgroup.addEntry(fieldvalues);
    }

    if(!projectgroup.isEmpty())
      source.setServerInfo(projectgroup);
  }

  // maps the second id of each addEntry(...) call in a script to the first ids found with it
  private static Map parseScriptMapping(Element root) {
    // Scans the text and comment nodes of each script in document order and returns the map from
    // the first node with at least one match of two numeric ids; the remaining nodes are not read.
    Iterator iterator = XmlHelper.descendants(root, "script");
    do {
      if(!iterator.hasNext())
        break;
      Element script = (Element)iterator.next();
      Iterator descendants = script.getDescendants();
      while(descendants.hasNext()) {
        Content content = (Content)descendants.next();
        String s = null;
        if(content instanceof Comment)
          s = ((Comment)content).getText();
        else if(content instanceof Text)
          s = ((Text)content).getText();
        if(s == null)
          continue;
        Matcher matcher = ADD_ENTRY_PATTERN.matcher(s);
        HashMap mapping = null;
        while(matcher.find()) {
          int i = Util.toInt(matcher.group(1), -1);
          int j = Util.toInt(matcher.group(2), -1);
          // For "addEntry('10','3') addEntry('11','3')" the result is {3: [10, 11]}, with each set
          // in first-seen order.
          if(i >= 0 && j >= 0) {
            if(mapping == null)
              mapping = Collections15.hashMap();
            Set set = (Set)mapping.get(j);
            if(set == null) {
              set = Collections15.linkedHashSet();
              mapping.put(j, set);
            }
            set.add(i);
          }
        }
        if(mapping != null)
          return mapping;
      }
    } while(true);
    // Null when no script has a matching call.
    return null;
  }

  private static List collectSubTypes(Map parsed, Element option) {
    List list = null;
    if(parsed != null) {
      // The value may list several ids separated by commas; for "3,5" the sets mapped to 3 and 5
      // are merged in first-seen order.
      String values[] = XmlHelper.getAttribute(option, "value", "", true).split(",");
      if(values != null && values.length > 0) {
        Set set = null;
        for(String value : values) {
          int id = Util.toInt(value, -1);
          if(id >= 0) {
            Set mapped = (Set)parsed.get(id);
            if(mapped != null) {
              if(set == null)
                set = Collections15.linkedHashSet();
              set.addAll(mapped);
            }
          }
        }

        if(set != null)
          list = Collections15.arrayList(set);
      }
    }
    // Null when nothing was parsed or no id had a mapping.
    return list;
  }
}
