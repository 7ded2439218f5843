/*
 * Work log form: the time spent, start date, remaining estimate choice, comment and visibility.
 * The constructor refills the time spent from the settings key "lastWorklog" and restores the
 * remaining estimate choice from the same settings. Call init before setRequest, because init sets
 * the date to now and setRequest overwrites it only for a positive timestamp. getItemRef builds a
 * new ItemRef from what is entered, while getRequest returns the entry that was shown.
 * setTotalSeconds turns the form into a read-only total for several entries.
 */
package com.almworks.jira.provider.gui.worklog;

import app.issue.*;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;

/**
 * The form of the work log dialogs: time spent, date started, the remaining estimate choice, the
 * comment and its visibility. It shows an entry and builds one from what is entered.
 */
public class WorklogForm extends JPanel implements FormModel {
  private final LinkSource settings;
  private final JTextField timeSpentField = new JTextField(12);
  /**
   * The starting background is saved so that updateState can put it back after tinting the field.
   */
  private final Color timeSpentBackground = timeSpentField.getBackground();
  private final JSpinner dateSpinner = new JSpinner(new SpinnerDateModel());
  private final JTextField remainingField = new JTextField(8);
  private final ButtonGroup remainingGroup = new ButtonGroup();
  private final JRadioButton autoButton = new JRadioButton("Adjust automatically");
  private final JRadioButton retainButton = new JRadioButton("Leave unchanged");
  private final JRadioButton customButton = new JRadioButton("Set to:");
  private final JTextArea commentArea = new JTextArea(5, 40);
  private final JComboBox visibilityBox = new JComboBox();
  private final JLabel timeSpentLabel = new JLabel("Time Spent:");
  private final RemainingTimeEditor remainingEditor;
  /**
   * This field stays null until setRequest is called.
   */
  private ItemRef request;

  public WorklogForm(LinkSource settings) {
    this.settings = settings;
    setupUI();
    // The editor receives the remaining field, the button group and the buttons, which setupUI has
    // already grouped, and this form as its model.
    remainingEditor = new RemainingTimeEditor(remainingField, remainingGroup, autoButton, retainButton, customButton, this);
    remainingEditor.restoreState(settings);
    dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, "dd/MMM/yy h:mm a"));
    // The listeners are added after this setText, so filling in the saved text neither saves it
    // again nor runs updateState.
    timeSpentField.setText(settings.getString("lastWorklog", ""));
    // the time logged last is offered selected, so that a time typed replaces it
    timeSpentField.selectAll();
    timeSpentField.getDocument().addDocumentListener(new LastWorklogSaver(this, settings));
    timeSpentField.getDocument().addDocumentListener(new DocumentChangeListener() {
      protected void onChange(DocumentEvent e) {
        updateState();
      }
    });
    // "All Users" is a plain string; getItemRef turns it into a null visibility.
    visibilityBox.addItem("All Users");
  }

  private void setupUI() {
    // The columns are label, gap, field (which grows), gap and hint. Rows 5, 7 and 9 hold the
    // three radio buttons with 0dlu gaps between them, and row 11 grows to hold the comment.
    FormLayout layout = new FormLayout("right:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:d:noGrow",
      "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:0dlu:noGrow,"
        + "center:d:noGrow,top:0dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,fill:d:grow,top:4dlu:noGrow,center:d:noGrow");
    setLayout(layout);
    CellConstraints cc = new CellConstraints();
    add(timeSpentLabel, cc.xy(1, 1));
    add(timeSpentField, cc.xy(3, 1));
    add(new JLabel("(e.g. 3w 4d 12h 30m)"), cc.xy(5, 1));
    add(new JLabel("Date Started:"), cc.xy(1, 3));
    add(dateSpinner, cc.xy(3, 3));
    add(new JLabel("Remaining Estimate:"), cc.xy(1, 5));
    remainingGroup.add(autoButton);
    remainingGroup.add(retainButton);
    remainingGroup.add(customButton);
    add(autoButton, cc.xy(3, 5));
    add(retainButton, cc.xy(3, 7));
    add(customButton, cc.xy(3, 9));
    add(remainingField, cc.xy(5, 9));
    // The label is aligned to the top so it sits beside the comment's first line.
    add(new JLabel("Comment:"), cc.xy(1, 11, "right, top"));
    commentArea.setLineWrap(true);
    commentArea.setWrapStyleWord(true);
    // The comment spans columns 3 to 5, under both the field and the hint.
    add(new JScrollPane(commentArea), cc.xywh(3, 11, 3, 1));
    add(new JLabel("Visible To:"), cc.xy(1, 13));
    add(visibilityBox, cc.xy(3, 13));
  }

  /**
   * A new entry starts now.
   */
  public void init(IssueFieldContext fieldContext, Issue issue) {
    // Both arguments are ignored.
    dateSpinner.setValue(new Date());
  }

  /**
   * Shows the entry; getRequest returns it afterwards.
   */
  public void setRequest(ItemRef request) {
    this.request = request;
    // The entry's duration is formatted the same way that getItemRef parses it.
    timeSpentField.setText(DurationFormat.format(request.getSequence(), true));
    // With a timestamp of zero or less, the spinner keeps the date that init set.
    if (request.getTimestamp() > 0)
      dateSpinner.setValue(new Date(request.getTimestamp()));
    commentArea.setText(request.getKey() == null ? "" : request.getKey());
    ColumnValue visibility = request.getIssue();
    if (visibility != null) {
      // The entry's visibility is added to the box before it is selected, so that the selection
      // can find it.
      visibilityBox.addItem(visibility);
      visibilityBox.setSelectedItem(visibility);
    }
  }

  public ItemRef getRequest() {
    return request;
  }

  /**
   * The entry as entered; null while the time spent or the remaining estimate can't be read.
   */
  public ItemRef getItemRef() {
    int seconds;
    try {
      seconds = DurationFormat.parse(timeSpentField.getText(), true);
    } catch (DurationParseException e) {
      return null;
    }
    // A time that parses to zero seconds or less gives null, as does a remaining estimate that the
    // editor rejects.
    if (seconds <= 0 || !remainingEditor.isValid())
      return null;
    Object visibility = visibilityBox.getSelectedItem();
    // Only a ColumnValue selection is passed on, so "All Users" gives null.
    return new ItemRef(seconds, ((Date) dateSpinner.getValue()).getTime(), remainingEditor.getRemainingTime(),
      commentArea.getText(), visibility instanceof ColumnValue ? (ColumnValue) visibility : null);
  }

  /**
   * Several entries: only their summed time is shown.
   */
  public void setTotalSeconds(int total) {
    // Every component except the time spent field and its label is hidden, including the hint.
    ComponentHider hider = new ComponentHider(this);
    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] != timeSpentField && components[i] != timeSpentLabel)
        hider.accept(components[i]);
    }
    timeSpentLabel.setText("Total Time Spent:");
    timeSpentField.setText(DurationFormat.format(total, true));
    makeReadOnly();
  }

  public void makeReadOnly() {
    // The text components are made non-editable, and the spinner, the box and the buttons are
    // disabled.
    JTextComponent[] texts = {timeSpentField, remainingField, commentArea};
    for (int i = 0; i < texts.length; i++)
      texts[i].setEditable(false);
    dateSpinner.setEnabled(false);
    visibilityBox.setEnabled(false);
    autoButton.setEnabled(false);
    retainButton.setEnabled(false);
    customButton.setEnabled(false);
  }

  /**
   * The documents whose changes the dialog follows.
   */
  public List getBindings() {
    // The documents are listed in this order: time spent, comment, remaining estimate.
    return Collections15.arrayList(timeSpentField.getDocument(), commentArea.getDocument(), remainingField.getDocument());
  }

  public JTextArea getComment() {
    return commentArea;
  }

  public JSpinner getDate() {
    return dateSpinner;
  }

  public JComboBox getVisibilitySelector() {
    return visibilityBox;
  }

  /**
   * A time spent that is given but can't be read, or is no time, shows in the error color, as the
   * remaining estimate does.
   */
  public void updateState() {
    boolean error;
    try {
      error = DurationFormat.parse(timeSpentField.getText(), true) <= 0;
    } catch (DurationParseException e) {
      // Text that cannot be parsed is marked only when it is not blank, so an empty field keeps
      // its normal colour even though getItemRef returns null.
      error = timeSpentField.getText().trim().length() > 0;
    }
    // The field is shown with red blended at 0.25 into its saved background, or with the saved
    // background itself.
    timeSpentField.setBackground(error ? ColorUtil.blend(timeSpentBackground, Color.RED, 0.25F) : timeSpentBackground);
    revalidate();
  }

  public void notifyChanged() {
    // A change notification from the form model only repeats the time spent check.
    updateState();
  }

  /**
   * These static accessors give outside code the time spent field, and the form itself as the
   * dialog content.
   */
  public static JTextField getWorklogField(WorklogForm form) {
    return form.timeSpentField;
  }

  public static JComponent getContentPanel(WorklogForm form) {
    return form;
  }
}
