package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;

/**
 * The one plain main window: the open connections, the issues of the selected one from the local
 * store, and the details of the selected issue. Its menus make and edit connections, sync and
 * upload the selected connection, and run each registered action on the selected issues.
 */
public class MainWindow {
  private final Main main;
  final JFrame frame = new JFrame("Issues");
  private final DefaultListModel connections = new DefaultListModel();
  final JList connectionList = new JList(connections);
  private final DefaultListModel issues = new DefaultListModel();
  final JList issueList = new JList(issues) {
    // the provider's tooltip of the issue under the pointer
    public String getToolTipText(MouseEvent e) {
      int index = locationToIndex(e.getPoint());
      ListedIssue issue = index < 0 ? null : (ListedIssue) issues.get(index);
      return issue == null ? null : ((IssueSource) issue.getConnection()).getTooltipHtml(issue);
    }
  };
  private final Lifecycle shownSource = new Lifecycle();
  private final JEditorPane details = new JEditorPane("text/html", "");
  private final JScrollPane links = new JScrollPane();
  private final JScrollPane form = new JScrollPane();
  private DetailsScrollPanel fields;
  // what the last upload of the shown connection could not do, per issue, with the server's reason
  final JTextArea problems = new JTextArea();
  // the edit of the shown issue, which its fields panel and every action are handed
  private IssueEdit edit;
  private boolean refilling;
  // the comments and the work log of the shown issue, as rows that the issue view's actions act on
  final JList comments = new JList();
  final JList worklogs = new JList();
  // the issue view's toolbar and actions for the shown issue
  final JMenu issueActions = new JMenu("Issue");
  final JTextField search = new JTextField();
  final JTextField status = new JTextField();
  /**
   * The stored issues that the list shows: those that a text query matches, or all when null.
   */
  private Expression shown;

  public MainWindow(Main main) {
    this.main = main;
    connectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A connection is listed by the name its settings give.
    connectionList.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        String name = value instanceof Connection ? main.getWorkspace().getDisplayName(((Connection) value).getId()) : null;
        return super.getListCellRendererComponent(list, name != null ? name : value, index, selected, focus);
      }
    });
    connectionList.addListSelectionListener(e -> showIssues());
    issueList.addListSelectionListener(e -> {
      if (!refilling)
        showDetails();
    });
    details.setEditable(false);
    JSplitPane page = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(details), form);
    page.setResizeWeight(0.6);
    comments.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    comments.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        Revision comment = (Revision) value;
        return super.getListCellRendererComponent(list, comment.getAuthorName() + ", " + comment.getCreatedText() + ": "
          + comment.getName(), index, selected, focus);
      }
    });
    worklogs.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        // the record keeps its author as its issue and its comment as its author
        WorklogRecord work = (WorklogRecord) value;
        String text = (work.getIssue() == null ? "" : work.getIssue().getName()) + ", "
          + DateFormats.format(new Date(work.getTimestamp())) + ", " + DurationFormat.format(work.getDurationSeconds(), false)
          + ": " + Util.NN(TextValue.textOf(work.getAuthor())) + (work.getScope() == 3 ? " (deleted)" : "");
        return super.getListCellRendererComponent(list, text, index, selected, focus);
      }
    });
    comments.addListSelectionListener(e -> showActions());
    worklogs.addListSelectionListener(e -> showActions());
    JTabbedPane rows = new JTabbedPane();
    rows.addTab("Links", links);
    rows.addTab("Comments", new JScrollPane(comments));
    rows.addTab("Work Log", new JScrollPane(worklogs));
    JSplitPane view = new JSplitPane(JSplitPane.VERTICAL_SPLIT, page, rows);
    view.setResizeWeight(0.8);
    JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(issueList), view);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(connectionList), right);
    frame.getContentPane().add(split, BorderLayout.CENTER);
    search.addActionListener(e -> search(search.getText().trim()));
    frame.getContentPane().add(search, BorderLayout.NORTH);
    status.setEditable(false);
    problems.setEditable(false);
    JPanel bottom = new JPanel(new BorderLayout());
    bottom.add(status, BorderLayout.NORTH);
    bottom.add(problems, BorderLayout.CENTER);
    frame.getContentPane().add(bottom, BorderLayout.SOUTH);
    frame.setJMenuBar(createMenus());
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(1000, 700);
    Mediator mediator = main.getWorkspace().getConnectionRegistry();
    mediator.addListener(Lifespan.FOREVER, SwingUtilities::invokeLater, this::showConnections);
    mediator.getStateModel().addListener(Lifespan.FOREVER, SwingUtilities::invokeLater, this::showIssues);
    // What a sync or an upload writes to the store is listed at most once a second.
    final Throttle storeChanges = new Throttle(1000L, SwingUtilities::invokeLater, this::showIssues);
    main.getWorkspace().getFactory().addListener(Lifespan.FOREVER, session -> storeChanges.trigger());
    showConnections();
  }

  public void show() {
    frame.setVisible(true);
  }

  private JMenuBar createMenus() {
    JMenuBar bar = new JMenuBar();
    JMenu connection = new JMenu("Connection");
    connection.add(item("New...", () -> main.getConnector().openSettings()));
    connection.add(item("Edit...", () -> {
      IssueSource source = selectedSource();
      if (source != null)
        main.getConnector().openSettings(source);
    }));
    // The host's "new issue": the connection's prototype, checked, and a new record of it shown in
    // the fields panel, listed with all the connection's issues.
    connection.add(item("New Issue", () -> {
      IssueSource source = selectedSource();
      if (source == null)
        return;
      source.checkCanCreate(source.getPrototype());
      FieldValue record = IssueFactory.createRecord(source);
      search.setText("");
      shown = null;
      showIssues();
      issueList.clearSelection();
      select(Long.valueOf(record.getId()));
    }));
    connection.add(item("Sync", () -> sync(false)));
    connection.add(item("Full sync", () -> sync(true)));
    connection.add(item("Upload selected", () -> {
      IssueSource source = selectedSource();
      if (source != null)
        source.resultsFor(selectedFieldValues());
    }));
    connection.add(item("Refresh", this::showIssues));
    bar.add(connection);
    JMenu actions = new JMenu("Actions");
    Map registered = main.getActions().getActions();
    // an action registered under two ids is offered once
    List offered = Collections15.arrayList();
    for (Iterator ii = registered.entrySet().iterator(); ii.hasNext();) {
      Map.Entry entry = (Map.Entry) ii.next();
      if (entry.getValue() instanceof IssueAction && !offered.contains(entry.getValue())) {
        offered.add(entry.getValue());
        actions.add(actionItem((String) entry.getKey(), (IssueAction) entry.getValue()));
      }
    }
    // The issue view's workflow menu, its resolve-as-duplicate action and its add-comment form.
    ConnectionRegistry workflow = (ConnectionRegistry) ServiceLocator.find(ConnectionRegistry.class);
    if (workflow != null)
      actions.add(actionItem("Workflow", new WorkflowActionsMenu(LinkSource.DEFAULT.getSubset("workflow"), workflow)));
    actions.add(actionItem("ArtifactAction.ResolveAsDuplicate", new ResolveAsDuplicateAction()));
    actions.add(actionItem("ArtifactAction.AddComment", FieldRegistry.summaryFieldType));
    actions.add(actionItem("RemoveLinks", new RemoveLinksAction()));
    // The host's resolution of a field conflict of the selected issues: the local or the server's values.
    actions.add(item("Resolve Conflict: Keep Local Values", () -> resolve(true)));
    actions.add(item("Resolve Conflict: Take Server Values", () -> resolve(false)));
    bar.add(actions);
    bar.add(issueActions);
    // The issue view's toolbar saves the panel's edits into the issue's local version
    // (Edit.Commit) or drops them (Edit.Discard).
    JMenu edits = new JMenu("Edit");
    edits.add(item("Save", () -> commit(edit)));
    edits.add(item("Discard", () -> {
      edit = null;
      showDetails();
    }));
    bar.add(edits);
    return bar;
  }

  private static JMenuItem item(String name, final Runnable run) {
    return new JMenuItem(new AbstractAction(name) {
      public void actionPerformed(ActionEvent e) {
        run.run();
      }
    });
  }

  /**
   * The action's menu item, by the name its presentation gives (an "&" marks the mnemonic) or else
   * by its id; the edit is committed after the action, and the rows show what it did.
   */
  private JMenuItem actionItem(final String id, final IssueAction action) {
    return actionItem(id, action, action.getDefaultPresentation());
  }

  private JMenuItem actionItem(final String id, final IssueAction action, Map presentation) {
    String name = presentation.get(ActionTextKey.NAME) == null ? id : String.valueOf(presentation.get(ActionTextKey.NAME));
    int mnemonic = name.indexOf('&');
    boolean marked = mnemonic >= 0 && mnemonic + 1 < name.length() && Character.isLetter(name.charAt(mnemonic + 1));
    JMenuItem item = item(marked ? name.substring(0, mnemonic) + name.substring(mnemonic + 1) : name, () -> {
      // the edit that the action is handed is committed, though a refresh of the list meanwhile
      // showed the issue with a new one
      IssueEdit handed = edit;
      action.perform(new ActionContext(issueList, id, sources()));
      commit(handed);
      showRows();
    });
    // a toggle (such as Watch) shows its state as a check mark
    if (presentation.get(ActionTextKey.SELECTED) != null) {
      item.getAction().putValue(ActionTextKey.SELECTED, presentation.get(ActionTextKey.SELECTED));
      item = new JCheckBoxMenuItem(item.getAction());
    }
    if (marked)
      item.setMnemonic(name.charAt(mnemonic + 1));
    // two actions may show by one name: the item is also known by the action's id
    item.setName(id);
    item.setEnabled(presentation.get(ActionTextKey.VALIDATION) != ValidationResult.DISABLED);
    return item;
  }

  /**
   * Writes what the edit of the shown issue holds into the issue's local version, where the
   * details page shows it and the upload takes it; the issues are then listed anew, and the issue
   * shown with a new edit of the version written (not of the one listed before, up to a second old).
   */
  private void commit(IssueEdit edit) {
    if (edit == null || !edit.isChanged())
      return;
    edit.commit(main.getWorkspace().getFactory());
    this.edit = null;
    showIssues();
  }

  /**
   * What an action of the window runs on: the selected issues and the program's services.
   */
  private Map sources() {
    Map sources = Collections15.hashMap();
    List selected = issueList.getSelectedValuesList();
    sources.put(Issue.DATA_ROLE, selected);
    sources.put(CreateRequest.KEY, selected);
    sources.put(Factory.ROLE, main.getWorkspace().getFactory());
    sources.put(WorkspaceService.ROLE, main.getWorkspace());
    sources.put(LinkService.ROLE, main.getLocks());
    sources.put(DialogManager.KEY, new DialogManager(frame, sources));
    sources.put(ItemDescriptor.LOG, selectedLinks());
    if (selected.size() == 1 && edit != null) {
      sources.put(Context.ROLE, edit);
      sources.put(EditContext.KEY, edit);
      sources.put(FieldSelection.ROLE, new CommentFieldSelection(edit, main.getWorkspace().getFactory()));
      sources.put(DetachHost.KEY, new DetachHost(Lifespan.FOREVER));
    }
    // the selected comment and work log rows
    if (!comments.isSelectionEmpty())
      sources.put(Revision.KEY, comments.getSelectedValue());
    if (!worklogs.isSelectionEmpty())
      sources.put(WorklogRecord.LOG, worklogs.getSelectedValuesList());
    ConnectionRegistry workflow = (ConnectionRegistry) ServiceLocator.find(ConnectionRegistry.class);
    if (workflow != null)
      sources.put(TransitionsProvider.ROLE, workflow.factory);
    return sources;
  }

  private void resolve(boolean keepLocal) {
    for (Iterator ii = issueList.getSelectedValuesList().iterator(); ii.hasNext();)
      ((StoreItem) ((Issue) ii.next()).getFieldValue()).rebase(main.getWorkspace().getFactory().openSession(), keepLocal);
  }

  /**
   * The links selected in the shown links tree.
   */
  private List selectedLinks() {
    List selected = Collections15.arrayList();
    TreePath[] paths = links.getViewport().getView() instanceof LinkTree ? ((LinkTree) links.getViewport().getView()).getSelectionPaths() : null;
    for (int i = 0; paths != null && i < paths.length; i++) {
      Object link = ((ComponentPair) ((LinkTreeNode) paths[i].getLastPathComponent()).getUserObject()).getFirst();
      if (link instanceof ItemDescriptor)
        selected.add(link);
    }
    return selected;
  }

  private void sync(boolean full) {
    IssueSource source = selectedSource();
    if (source == null)
      return;
    Synchronizer synchronizer = (Synchronizer) source.getConnection().getComponent(Synchronizer.ROLE);
    synchronizer.sync(full ? IssueScope.of(source) : IssueScope.fromSettings(source));
  }

  private IssueSource selectedSource() {
    Object selected = connectionList.getSelectedValue();
    return selected instanceof IssueSource ? (IssueSource) selected : null;
  }

  private List selectedFieldValues() {
    List values = Collections15.arrayList();
    for (Iterator ii = issueList.getSelectedValuesList().iterator(); ii.hasNext();)
      values.add(((Issue) ii.next()).getFieldValue());
    return values;
  }

  private void showConnections() {
    Object selected = connectionList.getSelectedValue();
    connections.clear();
    for (Iterator ii = main.getWorkspace().getConnectionRegistry().getItems().iterator(); ii.hasNext();)
      connections.addElement(ii.next());
    if (selected != null)
      connectionList.setSelectedValue(selected, true);
    else if (!connections.isEmpty())
      connectionList.setSelectedIndex(0);
  }

  /**
   * Lists the issues anew, their selection kept; the shown issue is shown again once, at the end,
   * not emptied and made anew by the refill's passing selections.
   */
  private void showIssues() {
    refilling = true;
    try {
      fillIssues();
    } finally {
      refilling = false;
    }
    showDetails();
  }

  private void fillIssues() {
    List selected = issueList.getSelectedValuesList();
    issues.clear();
    final IssueSource source = selectedSource();
    if (source == null)
      return;
    for (Iterator ii = issuesOf(main.getWorkspace().getFactory(), source).iterator(); ii.hasNext();) {
      ListedIssue issue = (ListedIssue) ii.next();
      if (shown == null || shown.matches((ArtifactValue) issue.getItem()))
        issues.addElement(issue);
    }
    // The issues selected before stay selected.
    for (Iterator ii = selected.iterator(); ii.hasNext();)
      select(((ListedIssue) ii.next()).getId());
    // An issue that a task selects in the connection's view is selected in a list with no selection.
    shownSource.cycle();
    source.getView().add(shownSource.lifespan(), () -> SwingUtilities.invokeLater(() -> follow(source.getView().current())));
    follow(source.getView().current());
    source.issueResults.getStateHolder().addChangeListener(shownSource.lifespan(), () -> SwingUtilities.invokeLater(this::showProblems));
    showProblems();
  }

  /**
   * Shows why the connection's last sync failed, and the failures that its uploads collected and
   * still hold for issues with edits to upload, each after the name of its issue.
   */
  private void showProblems() {
    IssueSource source = selectedSource();
    StringBuilder text = new StringBuilder();
    String syncProblem = source == null ? null : ((SyncController) source.getConnection().getComponent(Synchronizer.ROLE)).problem;
    if (syncProblem != null)
      text.append("Sync failed: ").append(syncProblem).append('\n');
    Object[] failures = source == null ? new Object[0] : source.issueResults.getDefaults().getFailures().toArray();
    for (Object failure : failures)
      // an issue left with no edits to upload, such as one resolved with the server's values, has no failure now
      if (!((IssueEvent) failure).getItem().getStatus(true).isStopped())
        text.append(nameOf(((IssueEvent) failure).getItem(), source)).append(": ").append(((IssueEvent) failure).getTitle())
          .append(": ").append(((IssueEvent) failure).getSummary()).append('\n');
    problems.setText(text.toString().trim());
  }

  /**
   * The issue as a problem line names it: its key, or a new issue as "<new>" with its summary.
   */
  private static String nameOf(FieldValue item, IssueSource source) {
    ListedIssue issue = new ListedIssue(item.getArtifactValue(), source);
    return issue.isNew() ? ("<new> " + Util.NN(issue.getName())).trim() : issue.getName();
  }

  /**
   * Runs the search field's text in the selected connection as the host's search box does: the
   * parsers subscribed to the message queue load the issues that it names into the store, as does
   * an issue URL of the connection's server; other text is a query. No text lists all again.
   */
  private void search(String text) {
    IssueSource source = selectedSource();
    shown = null;
    status.setText("");
    if (source != null && text.length() > 0) {
      List loaders = Collections15.arrayList();
      MessageQueue queue = (MessageQueue) main.getConnector().getContainer().get(MessageQueue.KEY);
      for (Iterator ii = queue.parse(text).iterator(); ii.hasNext();) {
        Object result = ii.next();
        // A key list shows as content of its own; the window has no navigation tree to group.
        ItemFilter filter = result instanceof ParseResult ? ((ParseResult) result).createFilter(Collections.singletonList(source)) : null;
        if (filter instanceof ContentHandler) {
          ContentPanel panel = new ContentPanel();
          ((ContentHandler) filter).fillBody(panel);
          loaders.addAll(panel.getContents());
        }
      }
      Loader url = source.isCurrentServer(text) ? source.loaderFor(text) : null;
      if (url != null)
        loaders.add(url);
      if (loaders.isEmpty())
        query(source, text);
      else
        load(source, loaders, text);
    }
    showIssues();
  }

  /**
   * Each loader loads into a node of its own, as into the host's navigation tree; once all are
   * done, the list shows the issues that they loaded, a moved one under its new key.
   */
  private void load(final IssueSource source, final List loaders, final String text) {
    status.setText("Loading " + text);
    BackgroundExecutor.SHARED.execute(() -> {
      final List keys = Collections15.arrayList();
      final Set ids = Collections15.hashSet();
      for (Iterator ii = loaders.iterator(); ii.hasNext();) {
        IssueLoader2 loader = (IssueLoader2) ii.next();
        TreeNode node = new TreeNode(text);
        loader.load(node);
        try {
          while (!loader.getData(node).isDone())
            Thread.sleep(100);
        } catch (InterruptedException e) {
          return;
        }
        keys.addAll(Arrays.asList(loader.names));
        for (Iterator jj = loader.getData(node).getItems().iterator(); jj.hasNext();)
          ids.add(((ArtifactValue) jj.next()).getId());
      }
      SwingUtilities.invokeLater(() -> {
        shown = value -> ids.contains(value.getId());
        showIssues();
        status.setText(text + ": " + issues.size() + " of " + keys.size() + " found");
      });
    });
  }

  /**
   * Text that names no issue is a text search: the list shows the stored issues whose text holds
   * the words. The query, a text filter of the words, runs on the server as the host runs it: the
   * issues that it covers are downloaded, and the listed ones that it does not return are loaded
   * one by one (those the server refuses are deleted). The status line gives the server's count
   * of the connection's issues that hold the words, the address(es) of its search page for them
   * and the query's warning.
   */
  private void query(final IssueSource source, final String text) {
    final List words = Arrays.asList(text.split("\\s+"));
    final char[][] patterns = new char[words.size()][];
    for (int i = 0; i < patterns.length; i++)
      patterns[i] = ((String) words.get(i)).toCharArray();
    shown = value -> source.matchesSearch(value, patterns, null);
    status.setText("Counting " + text);
    JiraConnection connection = source.getConnection();
    final IssueFields fields = connection.getContainer().fieldBindings;
    final FilterResult filter = new SearchOptions2(fields.summary(), text, SearchOptions2.MULTI_VALUE, null);
    final QuerySyncTask result = (QuerySyncTask) source.createQueryResult(filter, connection.getNotifier().filter(shown), null, text, null);
    BackgroundExecutor.SHARED.execute(() -> {
      BaseMarker textFilter = fields.buildTextFilter(Collections15.hashSet(fields.getTextSearchFields()), words, false);
      int count = 0;
      List addresses = Collections15.arrayList();
      String problem = "";
      try {
        JiraClient client = connection.getClient(DownloadType.IMMEDIATE_DOWNLOAD);
        for (Iterator ii = ConflictResolver.resolveAll(filter, connection).iterator(); ii.hasNext();) {
          List statement = Collections15.arrayList((Collection) ii.next());
          statement.add(textFilter);
          count += client.countIssues(statement, new Progress(), null, 0);
          addresses.add(client.exportIssues(statement));
        }
      } catch (AuthException e) {
        problem = " " + e.getMessage();
      }
      QueryDescription description = source.describeQuery(filter);
      // the query's own address lacks the words (its text search of the summary is dropped, as
      // CustomFieldManager.search drops what a field can't search): the counted search's is given
      String requests = description.getRequests() == null ? description.getError() : StringUtils2.join(addresses, " ");
      final String counted = text + ": " + count + " on the server, " + requests + problem
        + (description.getWarning() == null ? "" : " " + description.getWarning());
      try {
        while (result.progress.getState() == TaskState.WORKING)
          Thread.sleep(100);
      } catch (InterruptedException e) {
        return;
      }
      SwingUtilities.invokeLater(() -> {
        status.setText(counted);
        status.setCaretPosition(0);
      });
    });
  }

  /**
   * Selects the issue that the connection's view selects while the list has no selection of its
   * own, so that a selection of several issues stays.
   */
  private void follow(Object id) {
    if (issueList.isSelectionEmpty())
      select(id);
  }

  /**
   * Adds the issue to the list's selection.
   */
  private void select(Object id) {
    for (int i = 0; i < issues.size(); i++)
      if (id != null && id.equals(((ListedIssue) issues.get(i)).getId()) && !issueList.isSelectedIndex(i))
        issueList.addSelectionInterval(i, i);
  }

  /**
   * The stored issues (items of the issue type, and records made by IssueFactory, which name it as
   * their project as IssueSource.applyDefaults does, but not the issue prototype) whose connection
   * attribute names the connection.
   */
  static List issuesOf(Factory factory, IssueSource source) {
    final Artifact own = source.getProjectKey();
    final Artifact issueType = source.getFieldContext().fieldBindings.project;
    final Artifact prototype = source.getConnection().getPrototypes().createPrototype();
    List found = factory.getQuery().filter(new Expression() {
      public boolean matches(ArtifactValue value) {
        Object connection = value.get(IssueAttributes.CONNECTION);
        return own != null && connection instanceof Artifact && ((Artifact) connection).getId() == own.getId()
          && (FieldUtils.equal(issueType, (Artifact) value.get(IssueAttributes.SOURCE, Artifact.class))
          || value.getId() != prototype.getId() && FieldUtils.equal(issueType, (Artifact) value.get(IssueAttributes.PROJECT, Artifact.class)));
      }
    }).toList();
    List listed = Collections15.arrayList();
    for (Iterator ii = found.iterator(); ii.hasNext();)
      listed.add(new ListedIssue((ArtifactValue) ii.next(), source));
    return listed;
  }

  private void showDetails() {
    ListedIssue issue = (ListedIssue) issueList.getSelectedValue();
    IssueSource source = issue == null ? null : (IssueSource) issue.getConnection();
    // The issue shown before the list was refreshed is shown again without another download.
    boolean shown = source != null && Long.valueOf(issue.getId()).equals(source.getView().current());
    if (source != null)
      source.getView().select(Long.valueOf(issue.getId()));
    details.setText(issue == null ? "" : shown ? source.getDetailsHtml(issue) : open(issue));
    details.setCaretPosition(0);
    links.setViewportView(issue == null ? null : linksOf(issue));
    // A refresh of the list shows the issue again: its edit and panel stay while they hold edits,
    // or while the issue's stored version is the one they show (a file chooser of the panel may be open).
    if (edit != null && edit.isChanged() && (issue == null || issue.getId() == edit.getIssue().getId())
      || edit != null && issue != null && issue.getItem() == edit.getIssue().getItem())
      return;
    if (fields != null)
      fields.dispose();
    edit = issue == null ? null : new IssueEdit(issue);
    fields = edit == null ? null : fieldsOf(edit);
    form.setViewportView(fields == null ? null : fields.getView());
    showRows();
  }

  /**
   * Lists the comments and the work log records of the shown issue as its edit holds them; the
   * rows selected before stay selected.
   */
  private void showRows() {
    IssueFieldSet fields = edit == null ? null : ((IssueSource) edit.getConnection()).getFieldContext().getFields();
    fill(comments, fields == null ? null : (List) fields.newComment.getValue(edit.getHandle()));
    fill(worklogs, fields == null ? null : (List) fields.worklogs.getValue(edit.getHandle()));
    showActions();
  }

  private static void fill(JList list, List rows) {
    List selected = list.getSelectedValuesList();
    list.setListData(rows == null ? new Object[0] : rows.toArray());
    for (int i = 0; rows != null && i < rows.size(); i++)
      if (selected.contains(rows.get(i)))
        list.addSelectionInterval(i, i);
  }

  /**
   * Offers the actions of the shown issue's view in the Issue menu, as the view builds them: its
   * toolbar, its default actions and the comment actions that it maps, each once by the name that
   * its presentation gives, enabled as it is for the issue and the selected rows.
   */
  private void showActions() {
    issueActions.removeAll();
    IssueViewModel model = edit == null ? null : ((IssueSource) edit.getConnection()).getFieldContext().getViewModel();
    if (model == null)
      return;
    List offered = Collections15.arrayList();
    for (Iterator ii = model.getToolbar(true).getEntries().iterator(); ii.hasNext();) {
      Object entry = ii.next();
      offered.add(entry instanceof String ? model.getAction((String) entry) : entry);
    }
    offered.addAll(model.getDefaultActions());
    for (String id : new String[] {"ArtifactAction.AddComment", "ArtifactAction.EditComment", "ArtifactAction.ReplyToComment",
      "ArtifactAction.RemoveComment", "ArtifactAction.AttachFile", "Tools.Screenshot"})
      offered.add(model.getAction(id));
    List names = Collections15.arrayList();
    Map sources = sources();
    for (Iterator ii = offered.iterator(); ii.hasNext();) {
      Object action = ii.next();
      if (!(action instanceof IssueAction))
        continue;
      PresentationContext presentation = new PresentationContext(issueList, null, sources, ((IssueAction) action).getDefaultPresentation());
      try {
        ((IssueAction) action).update(presentation);
      } catch (RuntimeException | AssertionError e) {
        // an action that cannot tell its state for the issue is offered disabled
        Log.debug(e);
        presentation.setEnabled(false);
      }
      Object name = presentation.getPresentationProperty(ActionTextKey.NAME);
      if (name != null && !names.contains(name)) {
        names.add(name);
        issueActions.add(actionItem(String.valueOf(name), (IssueAction) action, presentation.getPresentation()));
      }
    }
  }

  /**
   * The issue view's details panel (as IssueViewModel.createSidebar makes it) showing the edit of
   * an issue: its fields and custom fields in rows, whose changes go into the edit.
   */
  static DetailsScrollPanel fieldsOf(IssueEdit edit) {
    IssueFieldContext context = ((IssueSource) edit.getConnection()).getConnection().getContainer();
    DetailsScrollPanel panel = new DetailsScrollPanel(context.getFieldSet(), context, false, LinkSource.DEFAULT);
    panel.getView().putClientProperty(ObservableHandle.class, edit.getHandle());
    return panel;
  }

  /**
   * Opens the issue as the host's issue view does: its details (comments, work log, workflow
   * actions and the rest) are queued for download, and its page is given as stored now.
   */
  static String open(ListedIssue issue) {
    IssueSource source = (IssueSource) issue.getConnection();
    // a new issue has nothing on the server to download yet
    if (!issue.isNew())
      source.queueDownload(Collections.singleton(issue.getFieldValue()));
    return source.getDetailsHtml(issue);
  }

  /**
   * The tree of the issue's links as the issue view shows it: a group for each link name (such as
   * "blocks"), holding the linked issues, as the connector's link index knows them.
   */
  static LinkTree linksOf(ListedIssue issue) {
    IssueSource source = (IssueSource) issue.getConnection();
    IssueLinkService links = (IssueLinkService) source.getFieldContext().get(IssueLinkService.LOG);
    return LinkGroupingModel.buildTree(links.getLinksFor(issue), "Links");
  }
}
