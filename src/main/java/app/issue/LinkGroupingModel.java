/*
 * Builds and keeps a two-level link tree. The root holds one group node per group name, and each
 * group holds one node per linked item; every node carries its value in a ComponentPair paired
 * with the node. bind installs a fresh root and starts an updater that follows the model state. It
 * then sets the initial expansion from the configured group names. populate reconciles an existing
 * tree with a new item list. Listeners added through addListener are attached to the tree's view
 * for each binding's lifespan.
 */
package app.issue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

class LinkGroupingModel implements TreeBinder {
    /**
     * Shared by every tree that initSession sets up: the id column renders and compares with
     * these, and the summary column sorts with the provider.
     */
    private static final SortProvider defaultSorter = new SummarySortProvider();
    private static final Comparator idComparator = new IdComparator();
    private static final IdRenderer renderer = new IdRenderer();
    private static final String LINKS_KEY = "_links_";

    private final FilterOperator parentRef;
    /**
     * Event handlers from addHandler; this list is handed to each updater that bind creates.
     */
    private final List listeners = Collections15.arrayList();
    private final FilterOperator childRef;
    final LinkSource source;
    /**
     * Names of groups that start collapsed, filled once from the link source's keys; each key must
     * be a String or the constructor's cast fails.
     */
    final Set groupNames = Collections15.hashSet();
    private final ListenerList changeBus = new ListenerList();

    public LinkGroupingModel(FilterOperator parentRef, FilterOperator childRef, LinkSource config) {
        this.parentRef = parentRef;
        this.childRef = childRef;
        source = config;
        for (Object group : this.source.getKeys())
            groupNames.add((String) group);
    }

    public void addListener(Object aime) {
        changeBus.add(aime);
    }

    public void removeListener(Object ievent) {
        changeBus.remove(ievent);
        changeBus.prune();
    }

    @Override
    public void bind(Lifespan lifespan, ModelState value, LinkTree tree) {
        TreeSession session = TreeSession.of(tree);
        // Each bind installs a new root holding a null value in place of whatever root the session
        // had.
        LinkTreeNode root = newRoot(null);
        session.setRoot(root);
        LinkTreeUpdater cache = new LinkTreeUpdater(value, root, tree, parentRef, childRef, listeners);
        // The updater listens to the model state only for the lifespan; start fills the root, and
        // the table is refreshed after that.
        value.addListener(lifespan, cache);
        cache.start();
        session.getTable().refresh();
        TreeExpander control = session.getExpander();
        assert control != null : session;
        // If the "_links_" key is among the group names, the whole root stays collapsed and no
        // group is touched; otherwise the root opens and fillTree sets each group's state.
        if (groupNames.contains("_links_")) {
            control.collapse(root.getPath());
        } else {
            control.expand(root.getPath());
            fillTree(root, control);
        }
        control.addListener(new TreeExpansionHandler(this, root, control));
        // Listeners on the change bus are attached to the tree's view only for this binding's
        // lifespan.
        changeBus.attach(lifespan, tree.getView());
    }

    /**
     * Collapses each direct child of the root whose label is a configured group name and expands
     * the rest; children without a user object keep their state. The first value of each pair must
     * be a String here.
     */
    void fillTree(LinkTreeNode root, TreeExpander control) {
        for (int i = 0; i < root.getChildCount(); i++) {
            LinkTreeNode node = root.getChild(i);
            ComponentPair pair = (ComponentPair) node.getUserObject();
            if (pair != null) {
                String label = (String) pair.getFirst();
                if (groupNames.contains(label))
                    control.collapse(node.getPath());
                else
                    control.expand(node.getPath());
            }
        }
    }

    /**
     * Registers the open handler and the model on the tree under their roles and sets up the
     * columns. The model is built from the field set's parent and subtask operators.
     */
    public static LinkGroupingModel create(LinkTree tree, final IssueFieldSet parent, final LinkSource source) {
        TreeRoles.OPEN_HANDLER.put(tree, new OpenHandler(tree));
        initSession(tree);
        LinkGroupingModel model = new LinkGroupingModel(parent.parent, parent.subTasks, source);
        MODEL_ROLE.put(tree, model);
        return model;
    }

    /**
     * Builds a standalone tree for a plain list: the root holds the name, populate groups the
     * items, and every node is expanded. Each list element must be an ItemDescriptor, as populate
     * casts them.
     */
    public static LinkTree buildTree(List objects, String name) {
        LinkTree tree = new LinkTree();
        TreeSession session = initSession(tree);
        LinkTreeNode root = newRoot(null);
        setRootValue(root, name);
        populate(root, objects);
        session.setRoot(root);
        TreeExpander control = session.getExpander();
        assert control != null;
        control.expandAll();
        return tree;
    }

    /**
     * Sets the two columns, id and summary, makes id the sort column, and shows the root and its
     * connecting lines.
     */
    private static TreeSession initSession(LinkTree tree) {
        TreeSession session = new TreeSession(tree);
        ColumnBuilder builder = ColumnBuilder.create();
        builder.setRenderer(renderer);
        builder.setName("id");
        builder.setComparator(idComparator);
        builder.setStyle(CellStyle.DEFAULT);
        ColumnDescriptor id = builder.build();
        builder = ColumnBuilder.create();
        builder.setName("summary");
        builder.setSortProvider(defaultSorter);
        session.setColumns(Arrays.asList(new ColumnDescriptor[] {
            id, builder.build()
        }));
        session.setSortColumn(id, false);
        session.initView();
        session.setRootVisible(true);
        session.setShowLines(true);
        return session;
    }

    public void addHandler(EventHandler handler) {
        listeners.add(handler);
    }

    /**
     * Joins each group that has at least one child as its name, a space and its child count,
     * separated by commas; groups with a null or empty name are skipped. For example, "blocks"
     * with 2 links and "relates" with 1 give "blocks 2, relates 1"; no qualifying group gives "".
     */
    public static String toSummary(LinkTreeNode root) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < root.getChildCount(); i++) {
            LinkTreeNode node = root.getChild(i);
            int numLinks = node.getChildCount();
            if (numLinks > 0) {
                ComponentPair pair = (ComponentPair) node.getUserObject();
                if (pair != null) {
                    String name = (String) pair.getFirst();
                    if (name != null && name.length() > 0) {
                        if (result.length() > 0)
                            result.append(", ");
                        result.append(name).append(' ').append(numLinks);
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Makes a parentless node whose user object pairs the value with the node itself. Used for
     * root, group and item nodes alike.
     */
    private static LinkTreeNode newRoot(Object value) {
        LinkTreeNode node = LinkTreeNode.create(null);
        node.setUserObject(ComponentPair.create(value, node));
        return node;
    }

    private static void setNodeValue(LinkTreeNode node, Object value) {
        node.setUserObject(ComponentPair.create(value, node));
    }

    /**
     * Reconciles the tree with the list in three passes. Item nodes whose value is no longer in
     * the list are removed, and the rest take the list's equal element. Each list item is then
     * added under its named group unless already there. Finally, groups left with no children are
     * removed.
     */
    public static void populate(LinkTreeNode root, List tree) {
        int count1, i1;
        // drop link nodes whose values are no longer in the list, refresh the rest
        for (count1 = 0; count1 < root.getChildCount(); count1++) {
            LinkTreeNode group = root.getChild(count1);
            for (i1 = 0; i1 < group.getChildCount(); i1++) {
                LinkTreeNode node = group.getChild(i1);
                ComponentPair pair = (ComponentPair) node.getUserObject();
                if (pair != null) {
                    // indexOf matches by equals, so the node takes over the list's element, which
                    // may be a different object equal to the old value.
                    int i = tree.indexOf(pair.getFirst());
                    if (i >= 0) {
                        setNodeValue(node, tree.get(i));
                    } else {
                        node.removeFromParent();
                        // Stepping back after a removal keeps the next sibling, which shifts into
                        // this slot, from being skipped.
                        i1--;
                    }
                } else {
                    node.removeFromParent();
                    i1--;
                }
            }
        }

        for (Iterator iter = tree.iterator(); iter.hasNext(); ) {
            ItemDescriptor group = (ItemDescriptor) iter.next();
            attachGroup(ensureGroup(group, root), group);
        }
        for (count1 = 0; count1 < root.getChildCount(); count1++) {
            LinkTreeNode group = root.getChild(count1);
            if (group.getChildCount() == 0) {
                group.removeFromParent();
                // Same step back, so the group after a removed one is still checked.
                count1--;
            }
        }
    }

    /**
     * Returns the root child whose label equals the item's group name, or appends a new group node
     * labelled with it.
     */
    private static LinkTreeNode ensureGroup(ItemDescriptor group, LinkTreeNode root) {
        String groupName = group.getName();
        for (int i = 0; i < root.getChildCount(); i++) {
            LinkTreeNode node = root.getChild(i);
            ComponentPair pair = (ComponentPair) node.getUserObject();
            if (pair != null) {
                String label = (String) pair.getFirst();
                if (label != null && label.equals(groupName))
                    return node;
            }
        }
        LinkTreeNode groupNode = newRoot(groupName);
        root.add(groupNode);
        return groupNode;
    }

    /**
     * Adds the item as a new child of the group node unless an existing child's value isSameAs it,
     * so a repeated item adds no second node.
     */
    private static void attachGroup(final LinkTreeNode groupNode, ItemDescriptor group) {
        for (int i = 0; i < groupNode.getChildCount(); i++) {
            ComponentPair pair = (ComponentPair) groupNode.getChild(i).getUserObject();
            if (pair != null) {
                ItemDescriptor testValue = (ItemDescriptor) pair.getFirst();
                if (testValue != null && testValue.isSameAs(group))
                    return;
            }
        }
        groupNode.add(newRoot(group));
    }

    /**
     * Unlike newRoot, the value is the name wrapped in a one-element String array.
     */
    static void setRootValue(LinkTreeNode root, String name) {
        root.setUserObject(ComponentPair.create(new String[] {name}, root));
    }
}
