/*
 * Builds issue queries and narrows issue selections using the connection's field bindings.
 * filterCandidates passes the selection's key order, the exact-match flag and the item actions to
 * an IssueQueryBuilder. applyFilter copies the project, type, priority, security level and parent
 * values that the listed issues share. applyRestriction removes components, affects versions and
 * fix versions that belong to a different project than the issue found in the list.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class ArtifactFilterFactory extends FilterFactoryBase {
  ArtifactFilterFactory(IssueSource source, String s, IssueSelection selection, boolean p) {
    super(source, s, selection, p);
  }

  private IssueFieldContext getSettings() {
    return ((IssueSource) this.source).getCoreContext().getContainer();
  }

  protected List filterCandidates(IssueSelection selection, List list) {
    IssueQueryBuilder builder = IssueQueryBuilder.create((IssueSource) this.source, list);
    builder.setKeyOrder(selection);
    builder.setExactMatch(this.isExactMatch());
    IssueFields fields = this.getSettings().fieldBindings;
    ActionDispatcher.applyActions(builder, selection.getItems(), fields);
    return builder.getResults();
  }

  protected IssueSelection applyFilter(IssueSelection selection, List list) {
    IssueFieldContext context = this.getSettings();
    IssueFieldSet fieldSet = context.getLinkContext();
    IssueFields fields = context.fieldBindings;
    // The calls are nested, so each call's result is the input of the next, in the order project,
    // type, priority, security level, parent.
    return copyCommonValue(copyCommonValue(copyCommonValue(copyCommonValue(copyCommonValue(selection, list, fieldSet.project, fields.projectField.getRef(), true),
        list, fieldSet.type, fields.typeField.getRef(), true), list, fieldSet.priority, fields.priorityField.getRef(), true),
        list, fieldSet.securityLevel, fields.securityLevelField.getRef(), true), list, fieldSet.parent, IssueAttributes.PARENT, true);
  }

  protected IssueSelection applyRestriction(IssueSelection selection, List list) {
    IssueFieldContext context = this.getSettings();
    IssueFields fields = context.fieldBindings;
    return removeInvalid(removeInvalid(removeInvalid(selection, list, fields.componentsField.getRef(), context.getLinkContext().project, context.getComponentsBinding(), context.componentRow),
        list, fields.affectsVersionsField.getRef(), context.getLinkContext().project, context.getAffectsVersionsBinding(), context.versionEditor),
        list, fields.fixVersionsField.getRef(), context.getLinkContext().project, context.getFixVersionsBinding(), context.versionEditor);
  }

  protected IssueValues2 getValueFor(Artifact artifact) {
    IssueFieldContext context = this.getSettings();
    // An artifact with no field id under the current bindings gives null.
    return context.fieldBindings.getFieldId(artifact) != null ? context.getValues(artifact) : null;
  }

  protected static IssueSelection removeInvalid(IssueSelection selection, List list, Artifact artifact, FilterOperator operator, IssueValues2 values, ProjectResolver resolver) {
    SortedSet set = selection.getPrimary(artifact);
    // If the selection has no primary set for this field, there is nothing to restrict.
    if (set == null) {
      return selection;
    } else {
      Issue issue = (Issue) LinkActions.find(operator, list);
      if (issue == null) {
        // Thrown when LinkActions.find locates no issue in the list for the operator.
        throw new ActionException(Messages.text("$(app.term.Artifacts)") + " belong to different projects");
      } else {
        FieldValue project = issue.getProject();
        if (project == null) {
          return selection;
        } else {
          SortedSet set1 = null;
          Iterator iterator = set.iterator();

          while (iterator.hasNext()) {
            Artifact value = (Artifact) iterator.next();
            ColumnValue columnValue = values.getValue(value);
            // Values that are null, empty or in the same project are kept; only values that
            // resolve to another project are removed.
            if (columnValue != null && !columnValue.equals(values.getEmptyValue()) && !FieldUtils.sameProject(resolver.getProject(columnValue), project)) {
              if (set1 == null) {
                // The set is copied only on the first removal, so when nothing is removed the
                // original selection is returned untouched.
                set1 = new TreeSet(set);
              }

              set1.remove(value);
            }
          }

          if (set1 == null) {
            return selection;
          } else if (set1.isEmpty()) {
            // Removing every value is an error rather than leaving the field empty.
            throw new ActionException(values.getDisplayName() + " invalid for project " + issue.getName());
          } else {
            return Queries.restrict(selection, artifact, set1);
          }
        }
      }
    }
  }
}
