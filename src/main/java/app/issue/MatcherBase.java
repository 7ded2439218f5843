package app.issue;

/**
 * A condition on issues in the context of one item, such as a field or a project: matches reads
 * it from an issue's bindings, evaluate from a query's evaluation.
 */
abstract class MatcherBase {
  private final Artifact context;

  protected MatcherBase(Artifact context) {
    this.context = context;
  }

  protected abstract Boolean matches(IssueFields2 issue, Bindings bindings);

  protected abstract Object evaluate(EvaluationContext context, Boolean matches);
}
