package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Resolves the properties that query expressions name. A plain name reads the environment; a name
 * with arguments, such as "membersOf(developers, testers)", is a function property, which
 * subclasses resolve. What resolves to nothing gives QueryValue.NULL.
 */
public class PropertyResolver {
  private final LogicEnvironment environment;

  public PropertyResolver(LogicEnvironment environment) {
    this.environment = environment;
  }

  public Object resolveProperty(EvaluationContext context, String property) {
    int open = property.indexOf('(');
    if (open > 0 && property.endsWith(")")) {
      List args = Collections15.arrayList();
      String inner = property.substring(open + 1, property.length() - 1).trim();
      if (inner.length() > 0) {
        String[] parts = inner.split(",");
        for (int i = 0; i < parts.length; i++)
          args.add(parts[i].trim());
      }
      return resolvePropertyWithArgs(context, property.substring(0, open).trim(), args);
    }
    Object value = environment.getProperty(property);
    return value != null ? value : QueryValue.NULL;
  }

  /**
   * Here no function property is known.
   */
  protected Object resolvePropertyWithArgs(EvaluationContext context, String property, List args) {
    return QueryValue.NULL;
  }
}
