/*
 * Action that moves the selected issues to another project and issue type, or moves sub-tasks to
 * another parent. The selection is grouped with IssueGroup.fromIssues, and a null group disables
 * the action and yields no editors. buildChanges turns the group into an ordered list of editors
 * that share one IssueTree of the connections' projects and the orderings built from it. apply
 * drops components and versions outside the issue's project, then runs the base operation.
 */
package app.issue;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public class MoveIssueAction extends AbstractLinkOperation {
    public MoveIssueAction() {
        setDefaultPresentation(ActionTextKey.NAME, "Move Issues");
        setDefaultPresentation(ActionTextKey.ICON, IssueIcons.MOVE_ICON);
        setDefaultPresentation(ActionTextKey.DESCRIPTION, "Move issues to another project and issue type");
        setDefaultPresentation(ActionTextKey.VALIDATION, ValidationResult.ENABLED);
    }

    protected void updateState(PresentationContext context) {
        // When the context yields no CreateRequest collection the list stays empty, so size is 0
        // and the plural labels are used.
        List selection = Collections15.emptyList();
        try {
            selection = context.getSourceCollection(CreateRequest.KEY);
        } catch (ActionException e) {
            // no selection available, keep it empty
        }

        int size = selection.size();
        // Only a selection of exactly one issue gets the singular name and description.
        String name = size == 1 ? "Move Issue\u2026" : "Move Issues\u2026";
        String description = size == 1 ? "Move issue to another project/type" : "Move issues to another project/type";
        context.putPresentationProperty(ActionTextKey.NAME, name);
        context.putPresentationProperty(ActionTextKey.DESCRIPTION, description);
    }

    protected void computeState(PresentationContext context, List selection) {
        IssueGroup group = IssueGroup.fromIssues(selection);
        context.setEnabled(group != null);
        if (group != null) {
            int size = selection.size();
            // A group with a common key is worded as sub-tasks.
            String string = group.hasCommonKey()
                    ? (size == 1 ? "Move Sub-Task" : "Move Sub-Tasks")
                    : (size == 1 ? "Move Issue" : "Move Issues");
            String name = string + '\u2026';
            String description = group.hasCommonKey()
                    ? "Change sub-task type or move to another parent"
                    : "Move issue to another project/type or convert to sub-task";
            context.putPresentationProperty(ActionTextKey.NAME, name);
            context.putPresentationProperty(ActionTextKey.DESCRIPTION, description);
        }
    }

    protected List getSelectedIssues(List selection) {
        IssueGroup group = IssueGroup.fromIssues(selection);
        if (group != null)
            return group.getIssues();
        return Collections15.arrayList();
    }

    protected List buildChanges(List weirdmappedIssueData, LinkSource source, Object moveOptions) {
        IssueGroup group = IssueGroup.fromIssues(weirdmappedIssueData);
        if (group == null) {
            assert false : weirdmappedIssueData;
            return Collections15.emptyList();
        }

        IssueFieldContext fieldContext = group.getContext();
        List editItems = Collections15.arrayList();

        IssueFieldSet generic = fieldContext.getLinkContext();
        IssueTree tree = new IssueTree();
        Set projectValues = Collections15.hashSet();
		// Each request adds its connection's projects to the tree. Its project value goes into
		// projectValues, where nulls are skipped and duplicates collapse; that set is passed to
		// the component and version editors.
		for (CreateRequest request : (List<CreateRequest>) weirdmappedIssueData) {
			Queries.initTree(tree, (IssueSource) request.getConnection());
			FieldValue projectValue = ((FieldValue2) request.getValue(generic.project)).getFieldValue();
			if (projectValue != null) {
				projectValues.add(projectValue);
			}
		}
        FieldValue commonProject;
        // For sub-tasks the common project is added to the tree as well; without one there is
        // nothing to edit, so the list is empty.
        if (group.hasCommonKey()) {
            commonProject = group.getCommonProject();
            if (commonProject == null)
                return Collections15.emptyList();
            tree.add(fieldContext.fieldBindings.projectField.getKey(), commonProject, true);
        }
        Ordering byProject = Ordering.of(tree, false);
        Ordering byProjectValues = Ordering.of(tree, true);
        Ordering byProjectValuesDescending = Ordering.of(tree, true);

        IssueFields fields = fieldContext.fieldBindings;

        // A project editor is offered only for issues without a common key.
        if (!group.hasCommonKey()) {
            FilterSearch project = new FilterSearch(generic.project, null, fieldContext.getProjectValues(),
                    fields.projectField.getKey(),
                    byProject, byProjectValues, false, null, null, null);
            editItems.add(project);
        }

        // The issue type editor appears only when the group reports isCommonFlag.
        if (group.isCommonFlag()) {
            IssueTypeFieldEditor commonType = new IssueTypeFieldEditor(byProjectValues, byProjectValuesDescending, group);
            editItems.add(commonType);
        }

        // add hints
        String color = Colors.toHex(Colors.blend(ComponentUtils.getPanelBackground(), Palette.getHighlight(), 0.5f));
        editItems.add(new HintItem("<html>Hints <font color=" + color + ">(not used unless required by JIRA)</font></html>"));

        FilterSearch status = new FilterSearch(generic.status, null, fieldContext.getStatusBinding(),
                fields.statusField.getKey(), byProjectValuesDescending, null, true, null, null,
                Collections.singleton(fieldContext.workflowSource.getDefaultState()));
        editItems.add(status);

        OrderedSearch components = new OrderedSearch(generic.component, fieldContext.getComponentsBinding(), fields.componentsField.getRef(),
                generic.project, fields.projectField.getKey(), byProjectValues, projectValues, null, null, null, null);
        editItems.add(components);

        OrderedSearch affectsVersions = new OrderedSearch(generic.affectsVersions, fieldContext.getAffectsVersionsBinding(),
                fields.affectsVersionsField.getRef(),
                generic.project, fields.projectField.getKey(), byProjectValues, projectValues, VersionEditor.DEFAULT_RENDERER, VersionEditor.ASCENDING, null, null);
        editItems.add(affectsVersions);

        OrderedSearch fixVersions = new OrderedSearch(generic.fixVersions, fieldContext.getFixVersionsBinding(),
                fields.fixVersionsField.getRef(),
                generic.project, fields.projectField.getKey(), byProjectValues, projectValues, VersionEditor.DEFAULT_RENDERER, VersionEditor.DESCENDING, null, null);
        editItems.add(fixVersions);

        // The QueryClause.EMPTY entry sits between the version editors and the comment editor.
        editItems.add(QueryClause.EMPTY);
        CommentEditor comment = new CommentEditor(generic.newComment, fields.workflowField.getFieldStorage().getKey2(),
                fieldContext);
        editItems.add(comment);

        return editItems;
    }

    protected String getLabel(List selection) {
        String issueKey = ActionDispatcher.extractSingleKey(selection);
        // Without a single key the label counts the selection, for example "Move 3 Issues" for
        // three issues.
        return issueKey != null ? "Move " + issueKey : "Move " + selection.size() + " Issues";
    }

    protected String getActionId(Object moveOptions) {
        return "moveissue";
    }

    /**
     * The issue keeps the components and versions of its new project alone, as the server does on
     * a move; the move is then recorded in the edit history as the operation's apply does.
     */
    @Override
    protected void apply(Context context, List queries, Object moveOptions) {
        IssueFields fields = ((IssueSource) context.getSource()).getIssueContext().fieldBindings;
        FieldBinding project = ListFieldClause.projectOf((Connection) context.getSource());
        // own holds the issue's current project value, against which each list item is checked.
        List own = Collections.singletonList(context.getHandle().getValue(project.getRef()));
        Artifact[] lists = {fields.componentsField.getRef(), fields.affectsVersionsField.getRef(), fields.fixVersionsField.getRef()};
        for (int i = 0; i < lists.length; i++) {
            Object stored = context.getHandle().getValue(lists[i]);
            List kept = Collections15.arrayList();
            // A value that is not an Artifact array skips the loop and is left as stored.
            for (int j = 0; stored instanceof Artifact[] && j < ((Artifact[]) stored).length; j++)
                if (ListFieldClause.ofProject(project, ((Artifact[]) stored)[j], own))
                    kept.add(((Artifact[]) stored)[j]);
            // A list is written back only when an item was dropped; for example, three components
            // of which one fails the check become a two-element array.
            if (stored instanceof Artifact[] && kept.size() < ((Artifact[]) stored).length)
                context.getHandle().putValue(lists[i], kept.toArray(new Artifact[kept.size()]));
        }
        // Pruning runs before the base apply, so the base apply sees the reduced lists.
        super.apply(context, queries, moveOptions);
    }

    @Override
    protected void applyHistory(EditHistoryAction history, ObservableHandle handle, List data, Object moveOptions) {
        // The history records the handle as moved.
        history.markMove(handle);
    }
}
