/*
 * Property resolver for query evaluation that maps the current-user property to the lookup's
 * default value and defers other plain properties to the base resolver. With arguments, other
 * properties are looked up against the issue store when the context is an issue source, and
 * otherwise resolve to QueryValue.NULL.
 */
package app.issue;

import java.util.List;

class ResolverFunctionContext extends PropertyResolver {
  final JiraQueryBuilder owner;

  ResolverFunctionContext(JiraQueryBuilder owner, LogicEnvironment logicContext) {
    super(logicContext);
    this.owner = owner;
  }

  @Override
  public Object resolveProperty(EvaluationContext context, String property) {
    if (UserGroupField.isCurrentUser(property))
      return owner.context.valueLookup.getDefaults().getValue();
    return super.resolveProperty(context, property);
  }

  protected Object resolvePropertyWithArgs(EvaluationContext context, String property, List args) {
    if (UserGroupField.isCurrentUser(property))
      return owner.context.valueLookup.getDefaults().getValue();
    LogicContext lContext = context.getContext();
    // Only an IssueSource context can supply the store that the lookup needs.
    if (lContext instanceof IssueSource)
      return owner.context.valueLookup.lookup(property, IssueStore.from((IssueSource) lContext));
    else
      return QueryValue.NULL;
  }
}
