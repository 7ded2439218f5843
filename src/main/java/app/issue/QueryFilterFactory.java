/*
 * Turns saved filter XML elements into a text-matching constraint over summary, description,
 * comments and environment. build gathers the words of every element's query text and the
 * lowercased names of its field children. It then matches the words against each of the four
 * fields that was named, joining several with OR.
 */
package app.issue;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;
import org.jdom.Element;

import jira.ConnectionServices;

class QueryFilterFactory extends CuffBuilder {
  final ConnectionServices filterSource;

  QueryFilterFactory(ConnectionServices source) {
    super();
    filterSource = source;
  }

  @Override
  public Constraint build(List pairs) {
    // Linked sets drop duplicate words and names while keeping first-seen order for the joined
    // pattern.
    Set<String> tokens = Collections15.linkedHashSet();
    Set<String> fieldNames = Collections15.linkedHashSet();
    for (ComponentPair pair : (List<ComponentPair>) pairs) {
      Element element = (Element) pair.getSecond();
      String query = element.getChildTextTrim("query");
      if (query != null && query.length() > 0) {
        List<String> toks = splitQuery(query);
        if (toks != null)
          tokens.addAll(toks);
      }
      List<Element> fields = (List<Element>) element.getChildren("field");
      if (fields != null)
        for (Element field : fields) {
          String n = XmlFields.getFieldName(field);
          if (n != null && n.length() > 0)
            fieldNames.add(Util.lower(n));
        }
    }
    // Without both a word and a field name there is nothing to match, so null is returned.
    if (fieldNames.size() == 0 || tokens.size() == 0)
      return null;
    Pattern valuesCondition = TextMatchers.parse(StringUtil.implode(tokens, " "), false);
    List<Constraint> components = Collections15.arrayList(fieldNames.size());
    if (fieldNames.contains("summary"))
      components.add(new FieldConstraint(filterSource.fields.summary(), valuesCondition));
    if (fieldNames.contains("description"))
      components.add(new FieldConstraint(filterSource.fields.description(), valuesCondition));
    // Both "body" and "comments" map to the comments field, which is added once.
    if (fieldNames.contains("body") || fieldNames.contains("comments"))
      components.add(new FieldConstraint(filterSource.fields.comments(), valuesCondition));
    if (fieldNames.contains("environment"))
      components.add(new FieldConstraint(filterSource.fields.environment(), valuesCondition));
    // One constraint is returned as is; names outside the four fields add nothing, so with only
    // those, null is returned.
    if (components.size() == 0)
      return null;
    else if (components.size() == 1)
      return components.get(0);
    else
      return new OrConstraint(components);
  }

  /**
   * Splits on whitespace, skips uppercase AND and OR, strips one leading "+" and lowercases, so
   * "+Crash AND login" gives [crash, login]. A lone "+" is kept.
   */
  private List<String> splitQuery(String query) {
    String[] strings = query.split("\\s+");
    List<String> list = Collections15.arrayList();
    for (String string : strings) {
      if (string.length() == 0 || "AND".equals(string) || "OR".equals(string))
        continue;
      if (string.startsWith("+") && string.length() > 1)
        string = string.substring(1);
      list.add(Util.lower(string));
    }
    return list;
  }
}
