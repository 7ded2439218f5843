/*
 * Holds the bindings that describe a link item (source issue, target issue, link type and an
 * opposite-key name) together with the link type registry, and answers questions about links:
 * their direction, type name, index and other end. create builds all the bindings with one
 * FieldBuilder and looks up or creates the subtask link type item. Per-issue link lists go through
 * an IssueLinkField that getCache builds on first call; the methods that use cache expect that
 * call to have happened already.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

public class LinkManager {
  private static final String ROOT_PREFIX = "JiraTreeLayout.";

  private final Artifact root;
  final FieldBinding sourceMap;
  final FieldBinding targetMap;
  final FieldBinding linkTypeMap;
  final FieldBinding nameMap;
  final ValueBinding describer;

  final LinkTypeRegistry linkTree;
  /**
   * Built on the first getCache call under this object's lock; the other methods read it without
   * locking.
   */
  private IssueLinkField cache;
  private static final IssueLinksField defaultFilter = new IssueLinksField();
  private AddingLinksType layout;
  /**
   * Link type item that marks subtask links; isSubtaskOf compares a link's type with it.
   */
  public final Artifact sentinel;
  private final IssueFieldContext context;

  private LinkManager(Artifact root, FieldBinding source, FieldBinding target, FieldBinding linkType, ValueBinding describer,
      LinkTypeRegistry linkTree, FieldBinding linkName, Artifact sub, IssueFieldContext subtaskField) {
    this.root = root;
    sourceMap = source;
    targetMap = target;
    linkTypeMap = linkType;
    nameMap = linkName;
    this.describer = describer;
    this.linkTree = linkTree;
    sentinel = sub;
    context = subtaskField;
  }

  public static LinkManager create(IssueFieldContext container, NameNode session, Artifact targetId,
      ValueBinding sequence)
  {
    final LinkTypeRegistry linkTree = LinkTypeRegistry.create(container, session);
    final FieldBuilder builder = FieldBuilder.create(container, session, "Link");

    // The subtask link type is fetched under this singleton name, or created with a
    // SubtaskFieldsFiller when absent.
    final String subtaskLinkType = builder.singletonName("subtaskLinkType");
    SubtaskFieldsFiller fieldsFiller = new SubtaskFieldsFiller(linkTree);
    final Artifact subtasks = container.getOrCreate(subtaskLinkType, fieldsFiller);

    // The builder's attribute becomes root, and getCache later attaches the link list bindings to
    // it.
    return new LinkManager(builder.getAttribute(), builder.addIssueRef("source", targetId),
        builder.addIssueRef("target", targetId), builder.addIssueRef("linkType", linkTree.getTypeKey(), true),
        sequence, linkTree, builder.addBinding("oppositeKey", true), subtasks,
        container);
  }

  /**
   * Builds the link field once; later calls return the same object and ignore the builder they are
   * given.
   */
  public IssueLinkField getCache(FieldBuilder builder) {
    synchronized(this) {
      if(cache == null) {
        final String linksName = IssueField.LIST_LINKS.getName();
        FieldBinding resultsKey = builder.addBinding(linksName, root, true);

        String baseName = "_removed_Links_";
        FieldBinding removedLinks = builder.addBinding(baseName, root, true);
        cache = new IssueLinkField(this, resultsKey, linksName, removedLinks,
            builder.addBinding("_added_Links_", root, true));
      }

      return cache;
    }
  }

  public Artifact getRoot() {
    return root;
  }

  public void reload() {
    linkTree.refresh();
  }

  public ModelState watchTree(Lifespan life, IssueFieldSet fs) {
    final ModelState treeHolder = linkTree.getState();
    // For as long as life lasts, each registry state is mapped through a TreeLayoutFactory for
    // this manager and field set.
    return StateMapper.map(life, treeHolder, new TreeLayoutFactory(this, fs));
  }

  /**
   * The store passes on an interruption of its work as InterruptedException.
   */
  public void updateFromList(ArtifactSink issues, List comments, LinkDirection sequence,
      IssueStore store) throws InterruptedException
  {
    cache.setLinksFromResults(issues, comments, sequence, store);
  }

  public void updateFromSet(ArtifactSink issues, Set path, LinkDirection ordering,
      IssueSession session)
  {
    cache.addLinkedIssues(issues, path, ordering, session);
  }

  public void applyToSet(IssueSession session, ArtifactSink issues, Set set) {
    cache.updateLinks(session, issues, set);
  }

  /**
   * Takes the links off the issue; they are kept as removed until the removal is uploaded.
   */
  public void removeLinks(IssueSession session, Artifact issue, Collection links) {
    cache.updateLinks(session, session.getSink(issue), links);
  }

  public Artifact getSourceIssue(Artifact ref) {
    return (Artifact) sourceMap.getValue(ref);
  }

  public Artifact getTargetIssue(Artifact ref) {
    return (Artifact) targetMap.getValue(ref);
  }

  public Artifact getLinkType(Artifact link) {
    final Artifact result = (Artifact) linkTypeMap.getValue(link);
    assert result != null;
    return result;
  }

  public String describeIssue(Artifact provider) {
    return describer.describe(provider);
  }

  /**
   * Picks which side's name to use by whether recipient is the link's source; for example, a link
   * whose source is recipient asks for getNameOf(type, true). Returns "?" when the link has no
   * type or the registry has no name for that side.
   */
  public String describeLink(Artifact ref, Artifact recipient) {
    final Artifact source = getSourceIssue(ref);
    final boolean route = FieldUtils.equal(recipient, source);
    final Artifact linkType = (Artifact) linkTypeMap.getValue(ref);
    if(linkType == null) {
      return "?";
    }

    final String resultType = linkTree.getNameOf(linkType, route);
    if(resultType == null) {
      return "?";
    }

    return resultType;
  }

  public TreeConfig createTreeConfig(IssueFields fields) {
    final TreeConfig all = TreeConfig.create();
    all.set("links");
    all.setTitle("Links");
    all.set(IssueIcons.LINK);
    // The same static IssueLinksField acts as both the node presenter and the node filter, so
    // every config shares it.
    all.set((NodePresenter) defaultFilter);
    all.set(TreeOptions.DEFAULT);
    all.set(SortOrders.DEFAULT);
    all.set((NodeFilter) defaultFilter);

    return all;
  }

  public void addLinkedItems(ObservableHandle model, LinkDirection direction, List incoming) {
    // Does nothing for a missing direction or an empty list; otherwise the direction and items are
    // stored as one pair in a new SessionContext, saved to the model, and the layout is registered
    // as an edit applier.
    if(direction == null || incoming == null || incoming.size() == 0) return;

    final FilterOperator layout = getLinkLayout();
    final SessionContext value = new SessionContext();
    layout.setValue(value, ComponentPair.of(direction, incoming));
    layout.save(model, value);
    model.register((EditApplier) layout);
  }

  private FilterOperator getLinkLayout() {
    // Created on first use and reused by every later call.
    if(layout == null) layout = new AddingLinksType(this);
    return layout;
  }

  /**
   * Both directions of each link type, as far as the type names them.
   */
  public List getDirections() {
    List directions = Collections15.arrayList();
    for (Iterator ii = linkTree.getLinkTypes().iterator(); ii.hasNext();) {
      ArtifactLink type = (ArtifactLink) ii.next();
      for (int i = 0; i < 2; i++) {
        LinkDirection direction = type.getDirection(i == 1);
        if (direction != null)
          directions.add(direction);
      }
    }
    return directions;
  }

  public ModelState getChangeSource() {
    return linkTree.getState();
  }

  public ModelState observeIssue(Lifespan life, Artifact issue) {
    final LinkedIssueFilter filter = new LinkedIssueFilter(this, issue);
    final ModelState source = getChangeSource();
    return StateFilter.filter(life, source, filter);
  }

  public ChangeSource getLinkSource() {
    return getChangeSource();
  }

  public LinkTypeRegistry getLinkTree() {
    return linkTree;
  }

  public String formatLink(Artifact link, boolean out) {
    final Artifact type = getLinkType(link);
    return linkTree.getNameOf(type, out);
  }

  static final int NOT_FOUND = -100;

  /**
   * getLinkType already asserts that a type exists, so NOT_FOUND is returned only when assertions
   * are disabled and the link has no type.
   */
  public int indexOf(Artifact link) {
    final Artifact linkType = getLinkType(link);
    if(linkType == null) {
      assert false : link;
      return NOT_FOUND;
    }

    return linkTree.getIdOf(linkType);
  }

  /**
   * Returns the end of the link away from item: the target when item is the source, otherwise the
   * source, even when item is neither end.
   */
  public Artifact pickLink(Artifact link, Artifact item) {
    final boolean ordered = isLinkOf(link, item);
    return ordered ? getTargetIssue(link) : getSourceIssue(link);
  }

  public boolean isLinkOf(Artifact link, Artifact parent) {
    final Artifact source = getSourceIssue(link);
    return FieldUtils.equal(source, parent);
  }

  public void applyFilter(FilterParams values) {
    cache.filterLinks(values);
  }

  /**
   * Asks the link field whether item is linked from its source or from its target.
   */
  public boolean hasLinks(Artifact item) {
    return checkLink(getSourceIssue(item), item) || checkLink(getTargetIssue(item), item);
  }

  private boolean checkLink(Artifact ref, Artifact map) {
    return cache.isLinkedFrom(ref, map);
  }

  public Collection linksOf(Artifact ref) {
    return cache.getAllLinkedIssues(ref);
  }

  public String getLinkName(Artifact link) {
    return (String) nameMap.getValue(link);
  }

  public void fillLinks(FieldSet inputs, Artifact link) {
    cache.setParentTask(inputs, link);
  }

  public boolean isSubtaskOf(Artifact item) {
    final Artifact type = (Artifact) linkTypeMap.getValue(item);
    return FieldUtils.equal(type, sentinel);
  }

  public Factory getFieldSet() {
    return (Factory) context.lookup(Factory.ROLE);
  }

  public IssueFieldContext getContext() {
    return context;
  }

  public Artifact findLinked(ArtifactValue item, Artifact option) {
    // Returns the link's source only when its target equals item; otherwise null.
    if(!FieldUtils.equal((Artifact) targetMap.getValue(option), item)) return null;
    Artifact result = (Artifact) sourceMap.getValue(option);
    assert result != null;
    return result;
  }

  public Artifact[] linksArray(Artifact node) {
    return cache.getLinksOf(node);
  }

  /**
   * Adds the attribute under which an issue keeps its links; getCache must have run.
   */
  public void collect(AttributeCollector target) {
    target.addReferences(cache.getFieldStorage().getKey2());
  }

  /**
   * The issue table's column of an issue's links, as the issue fields keep them.
   */
  public ColumnBuilder createColumn(IssueFields fields) {
    ColumnBuilder column = ColumnBuilder.create().setId("links").setName("Links");
    column.setListValue(fields.attachmentsField.getFieldConfig(), fields.attachmentsField.getFieldConfig());
    return column;
  }
}
