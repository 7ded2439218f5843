package app.issue;

import javax.swing.JOptionPane;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Detach;

/**
 * The dialog of a new sub-task: it shows the view of the record's header and, on OK, writes the
 * values that the header hands on into the new record, with the parent's project and the sub-task
 * link to the parent, so that the upload creates it. Closed without saving, the record is removed.
 */
class CreationForm implements FieldSet {
  private final FieldValue record;
  private final ViewCallback header;
  private final CreateRequest parent;
  private final IssueSource source;
  private final ActionDialog dialog;
  private ArtifactSink sink;
  private boolean saved;

  CreationForm(ActionContext context, CreateRequest parent, FieldValue record, ViewCallback header) {
    this.record = record;
    this.header = header;
    this.parent = parent;
    this.source = (IssueSource) parent.getConnection();
    dialog = ((DialogManager) context.getSourceObject(DialogManager.KEY)).newDialog("newSubtask");
  }

  public void show() {
    final ViewFactory3 view = header.getCapabilities();
    dialog.setTitle("New Sub-Task");
    dialog.setContent(view.getView());
    dialog.setDecorator(new Detach() {
      protected void doDetach() {
        view.dispose();
        Caches.cache.remove(header);
        if (!saved)
          remove();
      }
    });
    dialog.setOperation(new BaseIssueAction("OK") {
      protected void execute(ActionContext context) {
        SessionContext values = new SessionContext();
        header.saveParams(values);
        IssueFieldSet fieldSet = source.getFieldContext().getFieldSet();
        String summary = (String) fieldSet.summary.getValue(values);
        FieldValue2 type = (FieldValue2) fieldSet.type.getValue(values);
        if (summary == null || summary.length() == 0 || type == null) {
          JOptionPane.showMessageDialog(dialog.getRootComponent(), "Please choose a sub-task type and enter a summary.",
            "New Sub-Task", JOptionPane.WARNING_MESSAGE);
          return;
        }
        save(summary, type, (String) fieldSet.description.getValue(values));
        dialog.close();
      }
    });
    dialog.pack();
    dialog.show();
  }

  private void save(String summary, FieldValue2 type, String description) {
    IssueFields fields = source.getFieldContext().fieldBindings;
    IssueSession session = source.getStore().openSession();
    // The values are the local edit of the record, which the upload sends as the new issue.
    sink = session.getSink(record, Flags.LOCAL);
    Object project = fields.projectField.getBinding().get(parent.getItem());
    if (project != null)
      fields.projectField.getBinding().setValue(sink, project);
    fields.typeField.getBinding().setValue(sink, type.getArtifact());
    fields.summaryField.setValue(sink, new TextLinkValue(summary));
    if (description != null && description.trim().length() > 0)
      fields.idField.setValue(sink, new TextLinkValue(description));
    source.getFieldContext().linkManager.fillLinks(this, parent.getItem());
    session.commit();
    saved = true;
  }

  private void remove() {
    IssueSession session = source.getStore().openSession();
    session.getSink(record).delete();
    session.commit();
  }

  public Notifier getNotifier() {
    return source.getConnection().getNotifier();
  }

  /**
   * The new record, as the save writes it.
   */
  public ArtifactSink getSink() {
    return sink;
  }

  public Object fetchValue(TypedKey role) {
    return source.getConnection().fetchValue(role);
  }
}
