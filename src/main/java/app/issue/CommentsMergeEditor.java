/*
 * Runs a dialog that steps through a list of comment conflicts one at a time, showing the local
 * comment editor beside the comment of the following revision. attach builds the header and the
 * paired editor grid, shows the first conflict, and then opens the dialog. The current index, the
 * set of conflict indexes flagged as having an empty comment, and the comment model are shared by
 * the navigation, error and resolution code. Each change of conflict resets the comment model and
 * refreshes the position and error labels.
 */
package app.issue;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

class CommentsMergeEditor implements MergeComponent {
  private static final String COMMENTS_EDITOR_NAME = "commentsMergeEditor";

  /**
   * The elements are cast to Revision in showConflict and are indexed by current.
   */
  final List conflicts;

  final MergeSource source;
  final FilterOperator dataSource;

  private final EditContext mergeContext;
  private final JComponent panel = new JPanel(new BorderLayout());
  private final CommentPanel theirsEditor;
  final CommentPanel mineEditor;

  private final JLabel errorLabel = new JLabel();
  private final JLabel positionLabel = new JLabel();

  /**
   * Zero-based index into conflicts. Only showConflict sets it, and updateErrorState records
   * errors against it.
   */
  int current;

  final CommentModel commentModel = new CommentModel();
  /**
   * Field initializers run before the constructor body, so this is already non-null when it is
   * handed to mineEditor.
   */
  PendingState pendingState = PendingState.empty();
  /**
   * Holds the zero-based indexes of conflicts flagged by updateErrorState. These flags persist
   * across navigation, so the error label can point at another conflict.
   */
  Set errorIndexes = Collections15.hashSet();

  public CommentsMergeEditor(List conflicts, EditContext mergeContext, FilterOperator dataSource,
    MergeSource source)
  {
    this.conflicts = conflicts;
    this.mergeContext = mergeContext;
    this.source = source;
    this.dataSource = dataSource;
    Connection itsConnector = mergeContext.getConnection();
    // Only the local editor gets the resolution listener and the pending state. The other editor
    // is built from the connection alone.
    mineEditor = CommentPanel.create(itsConnector, createListener(), pendingState);
    theirsEditor = CommentPanel.create(itsConnector);
    updateColors();
  }

  private final ResolutionListener createListener() {
    return new ResolutionFactory(this);
  }

  /**
   * Returns null when the merge context carries no IssuePrototypeContext.
   */
  final ColumnValue currentEditor() {
    IssuePrototypeContext ipc = IssuePrototypeContext.fromContext(mergeContext);
    return ipc != null ? ipc.getCurrentEntry() : null;
  }

  private void updateColors() {
    errorLabel.setForeground(Colors.ERROR);
  }

  public void attach(ActionContext localContext) {
    DialogManager dialogManager = (DialogManager) localContext.getSourceObject(DialogManager.KEY);
    DetachDialog dd = dialogManager.createDialog(COMMENTS_EDITOR_NAME);
    // The word "Conflict" is formatted with the conflict count before it is wrapped as a title.
    dd.setTitle(Titles.title("Resolve Comment " + Labels.format("Conflict", conflictCount())));
    dd.setListener(this);
    layoutPanels();
    // Runs after layoutPanels, so the position label, the error label and both editors hold
    // conflict 1 before the dialog is shown.
    showConflict(0);
    // The local editor component is captured here and passed to the focus-refresh listener bound
    // as the close action.
    JComponent currentEditor = mineEditor.getEditor();
    dd.setContent(panel);
    dd.setResizable(false);
    dd.setVisible(false);
    // The close action is bound to the detach host before show, so closing the dialog goes through
    // that binding.
    bindDetach((DetachHost) localContext.getSourceObject(DetachHost.KEY), dd, currentEditor);
    dd.show();
  }

  final int conflictCount() {
    return conflicts.size();
  }

  private void bindDetach(DetachHost detachHost, DetachDialog dd, JComponent currentEditor) {
    dd.setCloseAction(detachHost.bind(new FocusRefreshListener(this, dd, currentEditor)));
  }

  private void layoutPanels() {
    panel.add(buildHeader(), BorderLayout.NORTH);
    panel.add(buildConflictList(), BorderLayout.CENTER);
  }

  private Component buildHeader() {
    Event westEvent = new Event();
    addDoneButton(westEvent);
    addDiscardButton(westEvent);
    westEvent.addSeparator();
    westEvent.add(errorLabel);
    westEvent.addSeparator();
    Event eastEvent = new Event();
    // With a single conflict the navigation buttons are left out and positionLabel is never added
    // to the header.
    if (conflictCount() > 1) {
      addNavigation(eastEvent);
    }
    JPanel header = new JPanel(new BorderLayout());
    header.add(westEvent, BorderLayout.WEST);
    header.add(new Event(), BorderLayout.CENTER);
    header.add(eastEvent, BorderLayout.EAST);
    Components.normalize(header);
    Skins.apply(header);
    return header;
  }

  private void addDoneButton(Event toolbar) {
    toolbar.addAction(new ConflictResolveAction(this, "Done", IssueIcons.DONE_ICON));
  }

  /**
   * The flag applies to the conflict at current. Adding an index twice or removing one that is
   * absent leaves the set unchanged.
   */
  void updateErrorState(boolean error) {
    if (error)
      errorIndexes.add(current);
    else
      errorIndexes.remove(current);
    refreshErrorLabel();
  }

  private void addDiscardButton(Event toolbar) {
    Map<String, Object> values = Collections15.hashMap();
    values.put(Action.NAME, ConstValue.of("Cancel"));
    values.put(Action.SMALL_ICON, ConstValue.of(IssueIcons.CANCEL_ICON));
    values.put(Action.SHORT_DESCRIPTION, ConstValue.of("Cancel changes and close window"));
    toolbar.addActionById("ArtifactEditor.Discard").setPresentation(values);
  }

  private void refreshErrorLabel() {
    String text;
    boolean noErrors = errorIndexes.isEmpty();
    boolean currentHasError = errorIndexes.contains(current);
    // If errorIndexes is {2} and current is 0, the text reads "Error in conflict 3: comment cannot
    // be empty". With several errors, the number shown is whichever element the hash set's
    // iterator yields first.
    text = noErrors ? "" :
      currentHasError ? "Comment cannot be empty" : "Error in conflict "
        + (((Integer)errorIndexes.iterator().next()).intValue() + 1) + ": comment cannot be empty";
    errorLabel.setText(text);
  }

  private void addNavigation(Event toolbar) {
    toolbar.add(positionLabel);
    toolbar.addSeparator();
    toolbar.addAction(new NextConflictAction(this));
    toolbar.addAction(new PreviousConflictAction(this));
  }

  private JComponent buildConflictList() {
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("",
      "c:max(24px;d):none, c:d:none, f:d:grow, c:d:none"));
    builder.appendColumn("f:d:grow");
    builder.appendUnrelatedComponentsGapColumn();
    builder.appendColumn("f:d:grow");
    Iterator mineComponents = mineEditor.getComponents().iterator();
    Iterator theirComponents = theirsEditor.getComponents().iterator();
    // Local and other components are paired row by row. The loop stops when either list runs out,
    // so any extra components on the longer side are not added.
    while (mineComponents.hasNext() && theirComponents.hasNext()) {
      builder.append((Component) mineComponents.next());
      builder.append((Component) theirComponents.next());
      builder.nextLine();
    }
    JPanel result = builder.getPanel();
    result.setBorder(ComponentUtils.BORDER);
    PanelDetacher detacher = new PanelDetacher();
    // The detacher is bound with a lifespan that never ends.
    detacher.bind(Lifespan.NEVER, result, false);
    // The panel is wrapped only when the look and feel is not native and the skin is not compact.
    if (!Components.isNativeLaf() && !Skins.isCompact()) {
      return new PanelWrapper(result);
    } else {
      return result;
    }
  }

  void navigateBy(int offset) {
    int indent = current + offset;
    // From current 0, an offset of -1 gives -1, which fails the check, so showConflict is not
    // called. The index must lie in [0, conflictCount()).
    ActionException.check(indent >= 0 && indent < conflictCount());
    showConflict(indent);
  }

  private void showConflict(int i) {
    current = i;
    positionLabel.setText("Conflict " + (current + 1) + " of " + conflictCount());
    refreshErrorLabel();
    // The local editor shows the revision, and the other editor shows revision.getNext(). The
    // comment model is then reset for the newly shown conflict.
    Revision revision = (Revision) conflicts.get(current);
    mineEditor.setComment(revision);
    theirsEditor.setComment(revision.getNext());
    commentModel.reset();
  }

  public JComponent getComponent() {
    return panel;
  }

  /**
   * Disposes both comment panels. The dialog itself is not touched here.
   */
  public void dispose() {
    mineEditor.dispose();
    theirsEditor.dispose();
  }

}
