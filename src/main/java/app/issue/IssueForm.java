/*
 * Builds the Swing form that shows an issue's fields and binds each widget to them. $$$setupUI$$$
 * creates every widget and places it on mainPanel's FormLayout grid. The constructor then binds
 * each widget to its field in the IssueFieldSet, taking the selectable values from the
 * IssueFieldContext. The filterMode flag picks between two layouts: without it the comment pane
 * gets its editor support, and with it the comment and "Visible To" rows are cut out of the grid.
 * The parent row, the security level selector and the info view in hostPanel are set up through
 * ViewListener.DEFAULT with helper objects rather than directly. Callers take the finished panel
 * from getComponent or getRootComponent.
 */
package app.issue;

import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class IssueForm {
  private JTextField summaryField;
  /**
   * A CommentTextArea serves as the issue type selector; the project, priority, security level and
   * "Visible To" selectors use the same class.
   */
  private CommentTextArea issueTypeSelector;
  private MultiSelectList componentsList;
  private MultiSelectList affectsVersionsList;
  private MultiSelectList fixVersionsList;
  private CommentTextArea prioritySelector;
  private JTextArea environmentArea;
  private JTextPane descriptionPane;
  private JTextPane commentPane;
  private DateField dueDateField;
  private UrlComboBox assigneeField;
  private UrlComboBox reporterField;
  /**
   * Root of the form and package-private; getComponent and getRootComponent both return it.
   */
  JPanel mainPanel;
  private CommentTextArea projectSelector;
  private JLabel commentLabel;
  private JScrollPane commentScroll;
  private JPanel hostPanel;
  JTextField parentField;
  JLabel parentLabel;
  JPanel parentRowPanel;
  CommentTextArea securityLevelSelector;
  JLabel securityLevelLabel;
  /**
   * Placeholder label in grid row 23, hidden by the constructor.
   */
  private JLabel customFieldMarkerLabel;
  private JScrollPane descriptionScroll;
  private CommentTextArea visibleToSelector;
  private JTextField estimateField;
  private JLabel visibleToLabel;
  private JScrollPane environmentScroll;
  private AttachmentsPanel attachmentsPanel;
  private JLabel attachmentsLabel;
  /**
   * Static, so every form gives its components list the same key object.
   */
  private static final ComponentKey componentKey = new ComponentKey("component");
  /**
   * Becomes true right after the widgets exist, before any binding is installed.
   */
  boolean initialized;
  /**
   * The panels of the form's selectors that are bound to the issue's fields.
   */
  final List panels = Collections15.arrayList();


  public IssueForm(IssueFieldSet fieldSet, IssueFieldContext fieldContext, FieldSetSource source, boolean filterMode, Lifespan lifespan)
  {

    // Must run first: every widget field is null until this call creates it, and each step below
    // uses them.
    $$$setupUI$$$();
    initialized = true;
    // $$$setupUI$$$ leaves the row-23 marker visible; it is hidden here so its "special_marker"
    // text never shows.
    customFieldMarkerLabel.setVisible(false);

    TextBindings.bindText(summaryField, fieldSet.summary, false);
    TextBindings.bindText(environmentArea, fieldSet.environment, false);
    // Unlike the two plain-text bindings above, the description's styled-text binding is tied to
    // the lifespan.
    TextBindings.bindStyledText(descriptionPane, fieldSet.description, lifespan);
    // The issue type is the only selector here whose binding is told about filterMode.
    SelectorBindings.bind(issueTypeSelector, fieldSet.type, true, filterMode, FieldColumn.of(IssueField.TYPE));
    SelectorBindings.bind(prioritySelector, fieldSet.priority, fieldContext.getPriorityBinding(), source, true);
    // The security level selector gets no direct binding here; see bindSecurityLevel.
    bindSecurityLevel(fieldSet, fieldContext);

    // Assignee and reporter share one setup and differ only in autoLoading: false for assignee,
    // true for reporter.
    createBinding(assigneeField, fieldSet.assignee, fieldContext.getAssigneeValues(), source, false);
    createBinding(reporterField, fieldSet.reporter, fieldContext.getReporterValues(), source, true);

    // The project binding is also handed the issue type selector.
    IssueFieldBinding.install(projectSelector, fieldContext.getProjectValues(), source, issueTypeSelector);

    DateBindings.bind(dueDateField, fieldSet.dueDate);
    // One text field is bound to three values at once: original estimate, remaining estimate and
    // time spent.
    EstimateBindings.bind(estimateField, fieldSet.originalEstimate, fieldSet.remainingEstimate, fieldSet.timeSpent);

    ListBindings.bind(componentsList, fieldSet.component, fieldContext.componentRow.getAllValues(), FieldColumn.of(IssueField.LIST_COMPONENTS));
    // Both version lists draw from the same versionEditor values; affected versions sort ascending
    // and fix versions descending.
    ListBindings.bind(affectsVersionsList, fieldSet.affectsVersions, fieldContext.versionEditor.getAllValues(), FieldColumn.of(IssueField.LIST_VERSIONS, VersionEditor.DEFAULT_RENDERER, VersionEditor.ASCENDING));
    ListBindings.bind(fixVersionsList, fieldSet.fixVersions, fieldContext.versionEditor.getAllValues(), FieldColumn.of(IssueField.LIST_FIXED_VERSION, VersionEditor.DEFAULT_RENDERER, VersionEditor.DESCENDING));

    // The parent row is set up through a ComponentBinder that receives this whole form.
    ViewListener.DEFAULT.attach(parentRowPanel, new ComponentBinder(this));

    // Without filterMode, the comment pane gets text support for the lifespan, and the decorator
    // links it with the "Visible To" selector and the new-comment field.
    if (!filterMode) {
      TextFieldSupport.install(lifespan, commentPane);
      CommentEditorDecorator.install(commentPane, visibleToSelector, fieldSet.newComment, fieldContext);
    } else {
      // With filterMode, the comment and "Visible To" rows are removed from the grid rather than
      // hidden, so no empty gap is left.
      LayoutManager layout = mainPanel.getLayout();
      if (layout instanceof FormLayout) {
        FormLayout formLayout = (FormLayout) layout;

        // removing comment panel
        CellConstraints commentConst = formLayout.getConstraints(commentScroll);
        // A null lookup skips the removal for that row.
        if (commentConst != null) {
          mainPanel.remove(commentScroll);
          mainPanel.remove(commentLabel);
          // Components are removed first because FormLayout refuses to remove a row that still
          // holds a component. The content row goes before the gap row above it: for the comment
          // at row 29 that removes 29, then the 4dlu gap at 28. Everything below then moves up two
          // rows.
          formLayout.removeRow(commentConst.gridY);
          formLayout.removeRow(commentConst.gridY - 1);
        }

        // removing "visible to" panel
        CellConstraints visibleToConst = formLayout.getConstraints(visibleToSelector);
        if (visibleToConst != null) {
          mainPanel.remove(visibleToSelector);
          mainPanel.remove(visibleToLabel);
          formLayout.removeRow(visibleToConst.gridY);
          formLayout.removeRow(visibleToConst.gridY - 1);
        }
      }
    }

    // The components list gets the shared componentKey; both version lists get the same
    // VersionEditor key.
    componentsList.setItemKey(componentKey);
    affectsVersionsList.setItemKey(VersionEditor.VERSION_1_0);
    fixVersionsList.setItemKey(VersionEditor.VERSION_1_0);
    // Swaps the one-cell grid set in $$$setupUI$$$ for a BorderLayout, so add without constraints
    // places the info view in the center and lets it fill the panel.
    hostPanel.setLayout(new BorderLayout());
    ArtifactInfoView cell = new ArtifactInfoView();
    hostPanel.add(cell);
    // The info view is filled through a ViewAttacher given the field set.
    ViewListener.DEFAULT.attach(cell, new ViewAttacher(fieldSet));
    TextFieldHelper.install(summaryField);
    // The attachment binding also receives filterMode and the attachments label.
    AttachmentsBinder.bind(attachmentsPanel, fieldContext.getEditAttachmentsJia(), filterMode, fieldSet.attachments, attachmentsLabel);
  }


  /**
   * Defers the security level setup to a DetailsPanelLoader attached to the selector through
   * ViewListener.DEFAULT; the loader receives this form along with the field set and context.
   */
  private void bindSecurityLevel(final IssueFieldSet fieldSet, final IssueFieldContext fieldContext) {
    ViewListener.DEFAULT.attach(securityLevelSelector, new DetailsPanelLoader(this, fieldSet, fieldContext));
  }

  // True unless the values are empty or consist of the given value only.
  private boolean hasOtherValues(FieldValues values, String value) {
    int count = values.size();
    if (count == 0)
      return false;
    // Only the first name is compared, and only when the size is exactly one. Example: ["Major"]
    // with value "Major" gives false, while ["Minor"] or ["Major", "Minor"] gives true.
    if (count == 1 && Util.equals(value, ((FieldValue2) values.get(0)).getName()))
      return false;
    else
      return true;
  }



  /**
   * Builds a query tree from the value source's constraint and adds each project that the project
   * values select for selectedValue. It then has the custom-fields binding create the values for
   * that tree and the source's getSource().
   */
  final FieldValues collectFilter(FieldValue2 selectedValue, ValueSource valueSource, IssueFieldContext fieldContext) {
    IssueTree issueTree = new IssueTree();
    Queries.addConstraint(issueTree, valueSource.getConstraint());
    List<ColumnValue> pvSelected = (List<ColumnValue>) (List) fieldContext.getProjectValues().select(selectedValue, issueTree);
    for (ColumnValue columnValue : pvSelected)
      issueTree.add(fieldContext.fieldBindings.project, columnValue.getArtifact(), true);
    return fieldContext.getCustomFieldsBinding().createValues(valueSource.getSource(), issueTree);
  }

  /**
   * Applies the setup shared by assignee and reporter: default options, NONE and ANY as special
   * values, and the values' empty value as the default. The configured builder is returned, though
   * the constructor ignores it.
   */
  private BindingBuilder createBinding(final UrlComboBox selector, FilterOperator primaryFilterOperator,
    final IssueValues2 values, FieldSetSource fieldSource, boolean autoLoading)
  {
    return BindingBuilder.create(selector, primaryFilterOperator, values, fieldSource, autoLoading)
      .withOptions(BindingBuilder.DEFAULT_OPTIONS)
      .withSpecialValues(FieldValue2.NONE, FieldValue2.ANY)
      .withDefault(values.getEmptyValue());
  }


  public JComponent getComponent() {
    return mainPanel;
  }

  /**
   * All three scroll areas use maxHeight 30 and differ only in the columns argument: 15 for
   * description, 5 for comment, 3 for environment.
   */
  private void initScrollPanes() {
    descriptionScroll = createScrollArea(30, 15);
    commentScroll = createScrollArea(30, 5);
    environmentScroll = createScrollArea(30, 3);
  }

  /**
   * Returns a ScrollArea, which the JScrollPane fields accept. Its preferred size is computed from
   * itself and the two arguments, scrolling is set up, and adaptive mode is on.
   */
  private static ScrollArea createScrollArea(int maxHeight, int columns) {
    final ScrollArea scroll = new ScrollArea();
    scroll.setPreferredSize(ComponentUtils.getPreferredSize(scroll, maxHeight, columns));
    ComponentUtils.setupScrolling(scroll);
    scroll.setAdaptive(true);
    return scroll;
  }


  /** Creates the form components and lays them out. */
  private void $$$setupUI$$$() {
    // Runs before the layout code because the blocks below add descriptionScroll, commentScroll
    // and environmentScroll to the panel, and those fields are null until this call.
    initScrollPanes();
    mainPanel = new JPanel();
    // Seven columns: label, 4dlu gap and growing field, an 18dlu gap, then the same three for the
    // right half, so a widget at column 3 with width 5 spans both halves. There are 33 rows: odd
    // rows hold widgets and even rows are gaps, with 18dlu ones at rows 6 and 24 marking section
    // breaks. Only rows 27 and 29 (description and comment) grow, with equal weight 3.0.
    FormLayout formlayout1 = new FormLayout(
            "fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:18dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow",
            "center:d:noGrow,top:0dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:18dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:18dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow(3.0),top:4dlu:noGrow,center:d:grow(3.0),top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow");
    // One CellConstraints is reused for every add: xy and xywh set its fields and return it, and
    // FormLayout keeps its own copy per component, so later calls do not move earlier widgets.
    CellConstraints cc = new CellConstraints();
    JLabel summaryLabel;
    JLabel environmentLabel;
    JLabel descriptionLabel;
    JLabel componentsLabel;
    JLabel affectsVersionsLabel;
    JLabel projectLabel;
    JLabel issueTypeLabel;
    JLabel reporterLabel;
    JLabel assigneeLabel;
    JLabel priorityLabel;
    JLabel dueDateLabel;
    JLabel fixVersionsLabel;
    JLabel estimateLabel;

    // Rows 7 through 19, in steps of two, get equal heights, from the project/components row down
    // to the estimate row.
    formlayout1.setRowGroups(new int[][]{new int[]{7, 9, 11, 13, 15, 17, 19}});
    mainPanel.setLayout(formlayout1);
    {
      mainPanel.setVisible(true);
      mainPanel.setOpaque(false);
    }
    {
      JScrollPane loc$ = environmentScroll;
      // Spans columns 3 to 7 of row 25 and fills the row's height.
      CellConstraints cc_loc$ = cc.xywh(3, 25, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL);
      mainPanel.add(loc$, cc_loc$);
      JTextArea loc$2 = new JTextArea();
      environmentArea = loc$2;
      loc$2.setRows(2);
      loc$2.setMinimumSize(new Dimension(-1, -1));
      loc$2.setWrapStyleWord(true);
      loc$2.setLineWrap(true);
      loc$2.setColumns(20);
      loc$.setViewportView(loc$2);
    }
    {
      JScrollPane loc$ = descriptionScroll;
      CellConstraints cc_loc$ = cc.xywh(3, 27, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL);
      mainPanel.add(loc$, cc_loc$);
      JTextPane loc$2 = new JTextPane();
      descriptionPane = loc$2;
      loc$2.setMinimumSize(new Dimension(-1, -1));
      loc$2.setEditable(true);
      loc$.setViewportView(loc$2);
    }
    {
      JScrollPane loc$ = commentScroll;
      CellConstraints cc_loc$ = cc.xywh(3, 29, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL);
      mainPanel.add(loc$, cc_loc$);
      JTextPane loc$2 = new JTextPane();
      commentPane = loc$2;
      // The comment pane gets an explicit 100 by 15 pixel minimum size.
      loc$2.setMinimumSize(new Dimension(100, 15));
      loc$.setViewportView(loc$2);
    }
    {
      JLabel loc$ = new JLabel();
      summaryLabel = loc$;
      loc$.setText("Summary:");
      loc$.setDisplayedMnemonic('S');
      // The index picks which character gets the mnemonic underline; 0 here marks the S of
      // "Summary:".
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      environmentLabel = loc$;
      // Besides customFieldMarkerLabel, this is the only widget given a non-empty component name.
      loc$.setName("_row_before_long_custom_fields");
      loc$.setText("Environment:");
      loc$.setDisplayedMnemonic('E');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(1, 25, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      descriptionLabel = loc$;
      loc$.setName("");
      loc$.setText("Description:");
      loc$.setDisplayedMnemonic('D');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(1, 27, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      commentLabel = loc$;
      loc$.setText("Add Comment:");
      loc$.setDisplayedMnemonic('M');
      // Index 6 of "Add Comment:" is the lowercase m of "Comment", matching mnemonic M.
      SupportCode.setDisplayedMnemonicIndex(loc$, 6);
      loc$.setToolTipText("An optional comment describing this update");
      CellConstraints cc_loc$ = cc.xywh(1, 29, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      componentsLabel = loc$;
      loc$.setText("Components:");
      loc$.setDisplayedMnemonic('C');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(5, 7, 1, 1, CellConstraints.FILL, CellConstraints.CENTER);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      MultiSelectList loc$ = new MultiSelectList();
      componentsList = loc$;
      loc$.setOpaque(false);
      loc$.setVisibleRowCount(3);
      loc$.setExpandable(true);
      // Height 3 lets the list cover rows 7 to 9, beside both the project and issue type rows; the
      // other two lists take rows 11 to 13 and 15 to 17 the same way.
      CellConstraints cc_loc$ = cc.xywh(7, 7, 1, 3);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      affectsVersionsLabel = loc$;
      loc$.setText("Affects Versions:");
      loc$.setDisplayedMnemonic('V');
      // Index 8 of "Affects Versions:" is the V.
      SupportCode.setDisplayedMnemonicIndex(loc$, 8);
      CellConstraints cc_loc$ = cc.xywh(5, 11, 1, 1, CellConstraints.FILL, CellConstraints.CENTER);
      mainPanel.add(loc$, cc_loc$);
    }

    {
      MultiSelectList loc$ = new MultiSelectList();
      affectsVersionsList = loc$;
      loc$.setOpaque(false);
      loc$.setVisibleRowCount(3);
      loc$.setExpandable(true);
      CellConstraints cc_loc$ = cc.xywh(7, 11, 1, 3);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      projectLabel = loc$;
      loc$.setText("Project:");
      loc$.setDisplayedMnemonic('P');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(1, 7, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      CommentTextArea loc$ = new CommentTextArea();
      projectSelector = loc$;
      loc$.setVisibleRowLimit(5);
      mainPanel.add(loc$, cc.xy(3, 7, CellConstraints.DEFAULT, CellConstraints.FILL));
    }
    {
      JLabel loc$ = new JLabel();
      issueTypeLabel = loc$;
      loc$.setText("Issue Type:");
      loc$.setDisplayedMnemonic('T');
      // Index 6 is the T of "Type".
      SupportCode.setDisplayedMnemonicIndex(loc$, 6);
      CellConstraints cc_loc$ = cc.xywh(1, 9, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      CommentTextArea loc$ = new CommentTextArea();
      issueTypeSelector = loc$;
      loc$.setVisibleRowLimit(5);
      mainPanel.add(loc$, cc.xy(3, 9, CellConstraints.DEFAULT, CellConstraints.FILL));
    }
    {
      JLabel loc$ = new JLabel();
      reporterLabel = loc$;
      loc$.setText("Reporter:");
      loc$.setDisplayedMnemonic('R');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(1, 11, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      assigneeLabel = loc$;
      loc$.setText("Assign To:");
      loc$.setDisplayedMnemonic('A');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(1, 13, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JLabel loc$ = new JLabel();
      priorityLabel = loc$;
      loc$.setText("Priority:");
      loc$.setDisplayedMnemonic('I');
      // Index 2 is the i of "Priority:", matching mnemonic I.
      SupportCode.setDisplayedMnemonicIndex(loc$, 2);
      CellConstraints cc_loc$ = cc.xywh(1, 15, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      CommentTextArea loc$ = new CommentTextArea();
      prioritySelector = loc$;
      loc$.setVisibleRowLimit(5);
      mainPanel.add(loc$, cc.xy(3, 15, CellConstraints.DEFAULT, CellConstraints.FILL));
    }
    {
      JLabel loc$ = new JLabel();
      dueDateLabel = loc$;
      loc$.setName("");
      loc$.setText("Due Date:");
      loc$.setDisplayedMnemonic('U');
      // Index 1 is the u of "Due Date:".
      SupportCode.setDisplayedMnemonicIndex(loc$, 1);
      CellConstraints cc_loc$ = cc.xywh(1, 17, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      DateField loc$ = new DateField();
      dueDateField = loc$;
      loc$.setDisplayRows(5);
      mainPanel.add(loc$, cc.xy(3, 17, CellConstraints.DEFAULT, CellConstraints.FILL));
    }
    {
      JLabel loc$ = new JLabel();
      fixVersionsLabel = loc$;
      loc$.setText("Fix Versions:");
      loc$.setDisplayedMnemonic('F');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      CellConstraints cc_loc$ = cc.xywh(5, 15, 1, 1, CellConstraints.FILL, CellConstraints.CENTER);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      MultiSelectList loc$ = new MultiSelectList();
      fixVersionsList = loc$;
      loc$.setOpaque(false);
      loc$.setVisibleRowCount(3);
      loc$.setExpandable(true);
      CellConstraints cc_loc$ = cc.xywh(7, 15, 1, 3);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JPanel loc$ = new JPanel();
      hostPanel = loc$;
      // This one-cell grid is replaced by a BorderLayout in the constructor.
      loc$.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      loc$.setOpaque(false);
      // Row 1, spanning all seven columns above everything else.
      CellConstraints cc_loc$ = cc.xywh(1, 1, 7, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      UrlComboBox loc$ = new UrlComboBox();
      reporterField = loc$;
      loc$.setRowLimit(5);
      CellConstraints cc_loc$ = cc.xywh(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      UrlComboBox loc$ = new UrlComboBox();
      assigneeField = loc$;
      loc$.setRowLimit(5);
      CellConstraints cc_loc$ = cc.xywh(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JPanel loc$ = new JPanel();
      parentRowPanel = loc$;
      // Uses the main grid's column spec, so the parent label and field line up with the columns
      // below; its single row is a fixed 20 pixels.
      loc$.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:18dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:20px:noGrow"));
      loc$.setOpaque(false);
      // Row 3, between hostPanel and the summary row, with only a 0dlu gap above it.
      CellConstraints cc_loc$ = cc.xywh(1, 3, 7, 1);
      mainPanel.add(loc$, cc_loc$);
      {
        JLabel loc$2 = new JLabel();
        parentLabel = loc$2;
        loc$2.setText("Parent:");
        CellConstraints cc_loc$2 = cc.xywh(1, 1, 1, 1);
        // Added to parentRowPanel, so these coordinates refer to that panel's own grid.
        loc$.add(loc$2, cc_loc$2);
      }
      {
        JTextField loc$2 = new JTextField();
        parentField = loc$2;
        loc$2.setOpaque(false);
        loc$2.setText("");
        loc$2.setColumns(50);
        // The parent field only displays a value; it is neither editable nor opaque.
        loc$2.setEditable(false);
        CellConstraints cc_loc$2 = cc.xywh(3, 1, 5, 1);
        loc$.add(loc$2, cc_loc$2);
      }

    }
    {
      JLabel loc$ = new JLabel();
      securityLevelLabel = loc$;
      loc$.setText("Security Level:");
      CellConstraints cc_loc$ = cc.xywh(1, 21, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      CommentTextArea loc$ = new CommentTextArea();
      securityLevelSelector = loc$;
      loc$.setVisibleRowLimit(5);
      mainPanel.add(loc$, cc.xy(3, 21, CellConstraints.DEFAULT, CellConstraints.FILL));
    }
    {
      JLabel loc$ = new JLabel();
      customFieldMarkerLabel = loc$;
      // Visible here; the constructor hides it.
      loc$.setVisible(true);
      loc$.setName("_row_before_custom_fields");
      loc$.setText("special_marker");
      // Row 23, just before the 18dlu gap that separates the single-line fields from environment,
      // description and comment.
      CellConstraints cc_loc$ = cc.xywh(1, 23, 1, 1);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      JTextField loc$ = new JTextField();
      summaryField = loc$;
      loc$.setColumns(35);
      // Spans both halves of row 5 and stretches horizontally.
      mainPanel.add(loc$, cc.xywh(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
    }
    {
      CommentTextArea loc$ = new CommentTextArea();
      visibleToSelector = loc$;
      // Row 31 across both halves, but left-aligned rather than stretched.
      mainPanel.add(loc$, cc.xywh(3, 31, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
    }
    {
      JLabel loc$ = new JLabel();
      visibleToLabel = loc$;
      loc$.setText("Visible To:");
      mainPanel.add(loc$, cc.xy(1, 31));
    }
    {
      JTextField loc$ = new JTextField();
      estimateField = loc$;
      loc$.setColumns(5);
      // Row 19, the last row of the equal-height group.
      mainPanel.add(loc$, cc.xy(3, 19, CellConstraints.FILL, CellConstraints.DEFAULT));
    }
    {
      JLabel loc$ = new JLabel();
      estimateLabel = loc$;
      loc$.setText("Estimate:");
      loc$.setDisplayedMnemonic('E');
      SupportCode.setDisplayedMnemonicIndex(loc$, 0);
      mainPanel.add(loc$, cc.xy(1, 19));
    }
    {
      JLabel loc$ = new JLabel();
      attachmentsLabel = loc$;
      loc$.setText("Attachments:");
      CellConstraints cc_loc$ = cc.xywh(1, 33, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP);
      mainPanel.add(loc$, cc_loc$);
    }
    {
      AttachmentsPanel loc$ = new AttachmentsPanel();
      attachmentsPanel = loc$;
      // Row 33, the last grid row.
      mainPanel.add(loc$, cc.xywh(3, 33, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
    }
    // Links each label's mnemonic to the widget it focuses; the parent, "Visible To" and
    // attachments labels get no such link.
    summaryLabel.setLabelFor(summaryField);
    environmentLabel.setLabelFor(environmentArea);
    descriptionLabel.setLabelFor(descriptionPane);
    commentLabel.setLabelFor(commentPane);
    componentsLabel.setLabelFor(componentsList);
    affectsVersionsLabel.setLabelFor(affectsVersionsList);
    projectLabel.setLabelFor(projectSelector);
    issueTypeLabel.setLabelFor(issueTypeSelector);
    reporterLabel.setLabelFor(reporterField);
    assigneeLabel.setLabelFor(assigneeField);
    priorityLabel.setLabelFor(prioritySelector);
    dueDateLabel.setLabelFor(dueDateField);
    fixVersionsLabel.setLabelFor(fixVersionsList);
    securityLevelLabel.setLabelFor(securityLevelSelector);
    estimateLabel.setLabelFor(estimateField);
  }

  /** @noinspection ALL */
  public JComponent getRootComponent() {
    // Same panel as getComponent returns.
    return mainPanel;
  }

  /**
   * The security level row is shown while an issue is shown and its selector offers levels.
   */
  boolean isFieldVisible(IssueView view, ValueSource state) {
    // An EMPTY view or a null state returns false before the selector model is read; the state's
    // contents are not consulted.
    return view != IssueView.EMPTY && state != null && securityLevelSelector.getModel().getSize() > 0;
  }
}
