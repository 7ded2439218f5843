/*
 * Validates and prepares link creation for a CreateRequest. validate disables the action when the
 * request lacks a source value or the project query's validations fail. It throws ActionException
 * when the target value is missing, selects nothing, or any selected value fails its check.
 * getPair and get pair the request with its connection cast to IssueSource. prepare builds a
 * record, reads its LinkKey and takes a JiraSyncDelegate from Caches.cache keyed by a new
 * CreationAction.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

class LinkCreationHandler implements CreationValidator {
  /**
   * Read from JiraSyncDelegate's assertion status, not this class's; prepare uses it to decide
   * between throwing AssertionError and returning null.
   */
  private static final boolean assertionsDisabled = !JiraSyncDelegate.class.desiredAssertionStatus();

  public void validate(PresentationContext ctx) {
    ctx.watchRole(CreateRequest.KEY);
    LinkActions.validateContext(ctx);
    CreateRequest request = (CreateRequest) ctx.getSourceObject(CreateRequest.KEY);
    IssueSource record = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());

    IssueFieldContext source = record.getFieldContext();
    FieldValue2 fixer = (FieldValue2) request.getValue(source.getLinkContext().sourceField);
    if (fixer == null) {
      ctx.setEnabled(ValidationResult.DISABLED);
      return;
    }
    IssueTree context = new IssueTree();
    // The query is scoped to the source value's id under the project field key.
    context.add(source.fieldBindings.projectField.getKey(), fixer.getId(), true);
    IssueTree fields = IssueQueries.createQuery(context, record);
    List validations = source.getTypeBinding().collect(fields);
    if (!ValueChecks.LIST_CHECK.allValid(validations)) {
      ctx.setEnabled(ValidationResult.DISABLED);
      return;
    }

    FieldValue2 tester = (FieldValue2) request.getValue(source.getLinkContext().targetField);
    if (tester != null) {
      List ops = source.getTypeBinding().select(tester, IssueQueries.createFilter(record));
      // An empty selection is an error, not a disabled state.
      if (ops.isEmpty()) {
        throw new ActionException();
      }
      for (Iterator iterator = ops.iterator(); iterator.hasNext();) {
        ColumnValue result = (ColumnValue) iterator.next();
        if (!ValueChecks.VALUE_CHECK.isValid(result)) {
          throw new ActionException();
        }
      }
    } else {
      throw new ActionException();
    }
  }

  public ComponentPair getPair(ActionContext ctx) {
    CreateRequest request = (CreateRequest)ctx.getSourceObject(CreateRequest.KEY);
    return ComponentPair.of(request, ActionException.cast(IssueSource.class, request.getConnection()));
  }

  @Override
  public ComponentPair prepare(ComponentPair pair, LinkSource issueService) {
    CreateRequest request = (CreateRequest) pair.getFirst();
    FieldValue cache = IssueFactory.createRecord((IssueSource) pair.getSecond());
    LinkKey key = (LinkKey) cache.get(LinkKey.KEY);
    if (key == null) {
      if (!assertionsDisabled) {
        throw new AssertionError();
      }
      return null;
    } else {
      JiraSyncDelegate jiraCreate = (JiraSyncDelegate) Caches.cache.get(new CreationAction(this, request, key, issueService));
      return ComponentPair.of(cache, jiraCreate);
    }
  }

  public Object get(ActionContext ctx) {
    return getPair(ctx);
  }
}
