/*
 * Turns a set of artifacts into an OR of equality tests on one field. It passes the delegate the
 * mapper filtered by that expression, or, for an empty set, the mapper itself.
 */
package app.issue;

import java.util.Iterator;
import java.util.Set;

class ValueCollector implements ComponentVisitor<Set> {
  final JiraConnection source;
  final Artifact field;
  final ComponentVisitor delegate;
  final Notifier mapper;
  final IssueSource context;

  ValueCollector(IssueSource source, JiraConnection connection, Artifact field, ComponentVisitor delegate, Notifier mapper) {
    this.context = source;
    this.source = connection;
    this.field = field;
    this.delegate = delegate;
    this.mapper = mapper;
  }

  @Override
  public void accept(Set set) {
    Expression expr = null;
    CommandFactory factory = this.source.getFilterSource().get();

    Artifact artifact;
    // The update clause runs after each element is read, so every artifact adds one equalTo term,
    // and the first or joins it with the null starting value.
    for (Iterator iterator = set.iterator(); iterator.hasNext(); expr = factory.or(expr, factory.equalTo(this.field, artifact, false))) {
      artifact = (Artifact) iterator.next();
    }

    this.delegate.accept(expr != null ? this.mapper.filter(expr) : this.mapper);
  }
}
