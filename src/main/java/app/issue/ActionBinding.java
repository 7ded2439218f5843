/*
 * Fills a tree view with one action group built from the action spec given at construction; the
 * filter operator goes to the base binder.
 */
package app.issue;

class ActionBinding extends AbstractTreeBinder implements ViewListener<TreeView> {
    private final ActionSpec actions;

    public ActionBinding(FilterOperator action, ActionSpec defaultActions) {
        super(action);
        this.actions = defaultActions;
    }

    @Override
    protected void populate(TreeView builder) {
        builder.addAll(ActionFactory.createGroup(new ActionSpec[]{actions}));
    }
}
