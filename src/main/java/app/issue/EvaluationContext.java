package app.issue;

/**
 * One evaluation of a query expression: the context it runs against.
 */
public class EvaluationContext {
  private final LogicContext context;

  public EvaluationContext(LogicContext context) {
    this.context = context;
  }

  public LogicContext getContext() {
    return context;
  }
}
