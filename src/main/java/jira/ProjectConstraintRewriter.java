/*
 * Rewrites a constraint on the connection's project field into a constant: a negated one becomes
 * accept and a plain one becomes reject. Every other constraint, including non-field ones, yields
 * null.
 */
package jira;

import app.issue.*;

class ProjectConstraintRewriter implements ConstraintRewriter {
  private final JiraConnection projects;

  public ProjectConstraintRewriter(JiraConnection projects) {
    this.projects = projects;
  }

  public Constraint filter(Constraint value) {
    if (!(value instanceof FieldConstraint))
      return null;

    FilterResult result = ((FieldConstraint) value).getResult();
    if (result instanceof FieldFilterResult) {
      if (FieldUtils.equalsField(((FieldFilterResult) result).getField(), projects.getContainer().fieldBindings.projectField.getRef()))
        return value.isNegated() ? FieldConstraint.accept() : FieldConstraint.reject();
    }
    return null;
  }
}
