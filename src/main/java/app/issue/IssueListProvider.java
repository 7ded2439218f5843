/*
 * List delegate for user-list fields that tolerates missing bindings and fills in unresolved
 * users. fetchList returns null when no bindings are given, and evaluate returns fetchList's
 * result. When the standard lookup yields an empty list for a name that is not a group, the user
 * is looked up in the issue store behind the rendered item and returned as a single column value.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Log;

class IssueListProvider extends ListFieldDelegate {
  final UserListField owner;

  IssueListProvider(UserListField owner, FieldType fieldType, FieldType3 factory, Artifact unknownIssueKey, IssueValues2 filterValueSource, FilterErrorProcessor filterErrorProcessor, boolean valueDependent) {
    super(fieldType, factory, unknownIssueKey, filterValueSource, filterErrorProcessor, valueDependent);
    this.owner = owner;
  }

  @Override
  protected List fetchList(IssueFields2 stuff, Bindings col) {
    return col == null ? null : super.fetchList(stuff, col);
  }

  @Override
  protected List fetchListWithFallback(FieldValue2 value, IssueSelection issue, RenderEnvironment renderContext) {
    List result = super.fetchListWithFallback(value, issue, renderContext);
    // Only an empty result triggers the store lookup; a non-empty result is returned as it is.
    if (result.isEmpty()) {
      try {
        String name = value.getName();
        if (UserGroupField.isGroup(name))
          return result;
        ModelItem item = renderContext.getItem();
        // Items that are not issue sources keep the empty result.
        if (item instanceof IssueSource) {
          IssueProvider provider = IssueStore.from((IssueSource) item).getStoreView();
          RenderContext wantRenderContext = ((RenderContextHolder) renderContext.get(RenderContextHolder.KEY)).getRenderContext();
          FieldValue fValue = owner.fieldType.findUser(name, provider);
          result = Collections.singletonList(owner.fieldType.toColumnValue(fValue, wantRenderContext));
        }
      } catch (ResolveException e) {
        Log.warn(e);
      }
    }
    return result;
  }

  protected Object evaluate(IssueFields2 stuff, Bindings col) {
    return fetchList(stuff, col);
  }
}
