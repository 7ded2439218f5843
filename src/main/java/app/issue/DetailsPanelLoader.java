package app.issue;

import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;

class DetailsPanelLoader implements ViewListener<CommentTextArea> {
  final IssueFieldSet fieldSet;
  final IssueFieldContext context;
  final String name;
  FieldValue2 currentIssue;
  final IssueForm form;
  /**
   * The form, as the security level's visibility updater reads it, and the values of the issue
   * that the form shows.
   */
  final IssueForm panel;
  ValueSource state;

  public DetailsPanelLoader(IssueForm form, IssueFieldSet fieldSet, IssueFieldContext context) {
    this.form = form;
    this.panel = form;
    this.fieldSet = fieldSet;
    this.context = context;
    // The connector's field context serves every connection and names none.
    name = context.connection == null ? null : context.connection.getConfiguration().getName();
  }

  @Override
  public void attach(Lifespan panelsLife, ObservableHandle at, CommentTextArea textArea) {
    ValueSource value = new ValueSource(panelsLife, at);
    state = value;
    PanelBuilder builder = new PanelBuilder();
    builder.setMultiline(true);
    builder.setStyle(PanelStyles.COMPACT);
    builder.setOrder(FieldValue2.ORDER);
    FieldPanel panel = builder.build(textArea, panelsLife);
    // The panel joins form.panels before it is bound.
    form.panels.add(panel);
    // The lifecycle is disposed together with panelsLife, which ends the watcher's work when the
    // panels close.
    Lifecycle lifecycle = new Lifecycle();
    panelsLife.add(lifecycle.getDisposeDetach());
    value.addListener(new IssueWatcher(this, value, lifecycle, builder));
    FieldPanels.bind(value, form.panels, panel, fieldSet.commentsField, false, false, builder);
  }
}
