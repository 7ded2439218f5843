/*
 * Builds and drives the Swing controls that show one comment revision. A panel with a
 * RevisionService is editable ("Resolution"); without one it is read-only ("Conflicting Change").
 * editedComment, the editor and the two change signals are package-visible and shared with the
 * listener classes and AddCopyAction. setComment is the entry point for changes: it saves pending
 * edits to the old revision, swaps in the new one, updates the info line and fires textChanged,
 * and the listeners bound in buildBody refresh from that. The editor exists only after
 * getComponents, and dispose detaches every listener registered on the lifecycle.
 */
package app.issue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;

class CommentPanel {
  private final Connection context;
  final RevisionService service;

  /**
   * This is the CommentSaver, set only in editable mode, so flushSave does nothing for a read-only
   * panel.
   */
  private Runnable pendingSave;
  /**
   * Receives true while the editor text is empty, and false when a deleted comment is set; it is
   * used only on editable paths.
   */
  final ValueModel editState;
  final ChangeSignal textChanged = new ChangeSignal();
  final ChangeSignal visibilityChanged = new ChangeSignal();

  /**
   * Stays null until getComponents builds the body; AddCopyAction checks for this.
   */
  JTextPane editor;
  private final JLabel infoLabel = new JLabel();
  private Lifecycle lifecycle = new Lifecycle();
  Revision editedComment;

  CommentPanel(Connection context, RevisionService service, ValueModel editState) {
    this.context = context;
    this.service = service;
    this.editState = editState;
  }

  public static CommentPanel create(Connection vs) {
    // With no service this panel is read-only, and the null editState is never touched on
    // read-only paths.
    return new CommentPanel(vs, null, null);
  }

  public static CommentPanel create(Connection vs, RevisionService es, ValueModel editState) {
    return new CommentPanel(vs, es, editState);
  }

  final boolean isEditable() {
    return service != null;
  }

  public List getComponents() {
    JComponent header = buildHeader(isEditable());
    ComponentUtils.adjustFont(infoLabel, 0.9F, -1);
    ComponentPair body = buildBody(isEditable());
    // The order is header, info line, scrolling editor, then the visibility details.
    return Collections15.arrayList(header, infoLabel, body.getFirst(), body.getSecond());
  }

  public void dispose() {
    lifecycle.dispose();
  }

  private JComponent buildHeader(boolean editable) {
    JPanel header = new JPanel(new LineLayout(LineLayout.HORIZONTAL));
    JLabel headerText = new JLabel(editable ? "Resolution:" : "Conflicting Change:");
    ComponentUtils.adjustFont(headerText, 0.0F, 1);
    header.add(headerText);
    header.add(Box.createHorizontalStrut(10));
    header.add(new ActionComponent(copyAction));
    return header;
  }

  private ComponentPair buildBody(boolean isEditable) {
    JComponent details;
    if(isEditable) {
      editor = createEditor(true);
      ValueSelector visibilityComboBox = createVisibility();
      details = buildVisibilityPanel(visibilityComboBox);
      bindEditor(editor, visibilityComboBox);
    } else {
      editor = createEditor(false);
      JLabel visibilityLabel = new JLabel();
      bindVisibilityLabel(editor, visibilityLabel);
      details = new JPanel(ComponentUtils.createBorderLayout());
      details.add(visibilityLabel, BorderLayout.CENTER);
    }
    JScrollPane scrolls = new JScrollPane(editor);

    // Minimum and preferred sizes are the same, so the scroll pane does not collapse below the
    // size derived from the editor.
    Dimension editorSize = ComponentUtils.getPreferredSize(editor, 30, 5);
    scrolls.setMinimumSize(editorSize);
    scrolls.setPreferredSize(editorSize);
    ComponentUtils.setupScrollPane(scrolls);
    // Lifespan.NEVER means the decorator stays installed for as long as the scroll pane exists.
    new ScrollPaneDecorator().install(Lifespan.NEVER, scrolls, false);
    
    JPanel extended = new JPanel(new BorderLayout());
    extended.add(details, BorderLayout.CENTER);
    extended.setBorder(new EmptyBorder(5, 0, 0, 0));
    return ComponentPair.create(scrolls, extended);
  }

  private void bindEditor(JTextPane editor, ValueSelector visibility) {
    assert isEditable();
    // The saver must exist before listeners fire, because setComment flushes it before each swap.
    pendingSave = new CommentSaver(this, editor, visibility);
    bindEditable(editor);
    bindComment(editor, visibility);
    bindDocument(editor);
  }

  private void bindEditable(JTextPane editor) {
    ComponentUtils.addPropertyListener(lifecycle.lifespan(), editor, "editable",
      new EditableBackgroundListener(this, editor));
  }

  private void bindComment(JTextPane editor, ValueSelector selectedVisibility) {
    textChanged.addListener(lifecycle.lifespan(),
      new CommentTextUpdater(this, editor, selectedVisibility));
  }

  private void bindDocument(JTextPane editor) {
    Document doc = editor.getDocument();
    DocumentUtils.addChangeListener(lifecycle.lifespan(), doc, new EmptyTextListener(this, editor));
  }

  private JTextPane createEditor(boolean isEditable) {
    JTextPane editor = TextPaneFactory.create(lifecycle.lifespan());
    editor.setEditable(isEditable);
    if(!isEditable) {
      editor.setBackground(EditorColors.getReadOnlyBackground());
      ComponentUtils.addFocusListener(lifecycle.lifespan(), editor, new SelectAllOnFocusListener(this, editor));
    }
    return editor;
  }

  private ValueSelector createVisibility() {
    ValueSelector selectionComboBox = new ValueSelector();
    selectionComboBox.bindSettings(lifecycle.lifespan(), context);
    return selectionComboBox;
  }

  private JPanel buildVisibilityPanel(ValueSelector visibilityCombo) {
    JPanel details = new JPanel(ComponentUtils.createBorderLayout());
    details.add(new JLabel("Visible to:"), BorderLayout.WEST);
    CommentTextArea visibilityField = new CommentTextArea(10);
    visibilityCombo.bind(visibilityField);
    details.add(visibilityField, BorderLayout.CENTER);
    // Re-enables the visibility controls whenever the editor's editable state changes, which
    // EditableBackgroundListener signals.
    visibilityChanged.addListener(lifecycle.lifespan(), new EditableEnabler(this, details, visibilityField));
    return details;
  }

  private void bindVisibilityLabel(JTextPane editor, JLabel label) {
    final String visibilityTextPrefix = "Visible to: ";
    // A permanent listener is not tied to the lifecycle, so dispose does not remove it.
    textChanged.addPermanentListener(new VisibilityLabelUpdater(this, editor, label));
  }

  public void setComment(Revision comment) {
    // Saving first writes the current text into the old revision before it is replaced.
    flushSave();
    editedComment = comment;
    updateInfo();
    if(isEditable()) {
      getEditor().requestFocusInWindow();
      if(editedComment != null && editedComment.isDeleted())
        editState.setValue(Boolean.valueOf(false));
    }
    // In editable mode this refreshes the editor through CommentTextUpdater; in read-only mode it
    // refreshes through VisibilityLabelUpdater; AddCopyAction also updates.
    textChanged.fireChanged();
  }

  public void flushSave() {
    if(pendingSave != null) {
      pendingSave.run();
    }
  }

  private void updateInfo() {
    String text = "";
    boolean edited = isEditable();
    // Only a read-only panel reports concurrent deletion or concurrent editing; an editable panel
    // expects a non-null comment and always credits "you".
    if(editedComment == null && !edited) {
      text = "Comment was concurrently deleted";
    } else if(!edited && editedComment.getModifiedDate() == null) {
      text = "Comment was concurrently edited";
    } else {
      assert editedComment != null;
      String signature = edited ? "you" : editedComment.getEditorName();
      text = "Last edit by " + signature + " " + editedComment.getModifiedText();
    }
    infoLabel.setText(text);
  }

  public JComponent getEditor() {
    return editor;
  }

  /**
   * AddCopyAction's constructor reads textChanged and visibilityChanged. Field initializers run in
   * textual order, so this field must stay below them.
   */
  private final IssueAction copyAction = new AddCopyAction(this, "Add a Copy");
}
