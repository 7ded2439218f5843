/*
 * Holds one binding per stored attachment attribute and converts between stored attachment items
 * and FieldValues property sets. create builds all the bindings on one FieldBuilder for the
 * "Attachment" kind, and that kind's attribute becomes project. writeTo and applyChanges copy the
 * same eleven attributes in opposite directions. The other methods wire the attachments link field
 * into issue loading, field configuration and the issue table.
 */
package app.issue;

import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class AttachmentFieldSet {
  final FieldBinding orderColumn;
  private final FieldBinding typeColumn;
  private final FieldBinding iconColumn;
  final FieldBinding fileNameColumn;
  final FieldBinding fileUrlColumn;
  final FieldBinding sizeColumn;
  private final FieldBinding mimeColumn;
  private final FieldBinding dateStringColumn;
  private final FieldBinding dateColumn;
  final FieldBinding userColumn;
  final FieldBinding uploadPathColumn;
  private final Artifact project;

  /**
   * Built from project and the file URL column, and handed out by getTable as this set's value
   * provider.
   */
  final  OperationKeyBuilder table;

  /**
   * Created before the constructor body runs; loadAttachments passes it to each load request.
   */
  private final AbstractFilter refreshHandler = new NegativeIntFilter(this);

  final UserGroupField context;

  /**
   * create passes the bindings positionally in this exact order. Swapping two arguments of the
   * same type would compile but bind the wrong attributes.
   */
  public AttachmentFieldSet(FieldBinding orderColumn, FieldBinding typeColumn, FieldBinding iconColumn, FieldBinding fileNameColumn, FieldBinding fileUrlColumn, FieldBinding sizeColumn, FieldBinding mimeColumn, FieldBinding dateStringColumn, FieldBinding dateColumn, FieldBinding userColumn, FieldBinding uploadPathColumn, Artifact project, UserGroupField context){
    this.orderColumn = orderColumn;
    this.typeColumn = typeColumn;
    this.iconColumn = iconColumn;
    this.fileNameColumn = fileNameColumn;
    this.fileUrlColumn = fileUrlColumn;
    this.sizeColumn = sizeColumn;
    this.mimeColumn = mimeColumn;
    this.dateStringColumn = dateStringColumn;
    this.dateColumn = dateColumn;
    this.userColumn = userColumn;
    this.uploadPathColumn = uploadPathColumn;
    this.project = project;
    // Built after project and fileUrlColumn are assigned, since it is given both values.
    table = new OperationKeyBuilder(this, this.project, this.fileUrlColumn);
    this.context = context;
  }

  public static AttachmentFieldSet create(ArtifactStore db, NameNode schema, UserGroupField context) {
    String title = "Attachment";
    FieldBuilder builder = FieldBuilder.create(db, schema, title);
    String ordering = "order";
      // Argument order must match the constructor's parameters. The kind's attribute is taken from
      // the builder after all the bindings are added.
      return new AttachmentFieldSet(
        builder.addIntegerField(ordering, false),
        builder.addBinding("attachmentType", true),
        builder.addBinding("attachmentTypeIconUrl", true),
        builder.addBinding("fileName", false),
        builder.addBinding("fileUrl", true),
        builder.addBinding("sizeText", true),
        builder.addBinding("mimeType", true),
        builder.addBinding("dateString", true),
        builder.addDateAttribute("date", true),
        builder.addBinding("userString", true),
        builder.addBinding("uploadFilePath", true),
        builder.getAttribute(),
        context);
  }

  public IssueValueProvider getTable() {
    return table;
  }

  public LinkField createAttachmentField(FieldBuilder builder) {
    IssueField key = IssueField.LIST_ATTACHMENTS;
    String caption = "Attachments";
    // The issue's attachments field is a binding named "Attachments" whose values are items of the
    // attachment kind.
    FieldBinding attachmentsField = builder.addBinding(caption, project, true);
    return new AttachmentsHandler(this, key, attachmentsField);
  }

  public FieldConfig buildAttachmentsNode(LinkField attachmentsField) {
    // The parts are added in this order: an empty value, an array converter over the field's own
    // config, a copy action, then the default decorators.
    FieldConfig builder = FieldConfig.create();
    builder.setKey("attachments");
    builder.setTitle("Attachments");

    builder.add(Values.of(Values.empty()));
    builder.add(new IssueArrayConverter(this, attachmentsField.getFieldConfig()));
    builder.add(new LinkCopyAction(this));
    builder.add(Decorators.DEFAULT);

    return builder;
  }

  /**
   * A null or empty array gives an empty list. Entries for which Attachment2.load returns null are
   * dropped, so the result keeps input order but may be shorter.
   */
  public List toAttachments(FieldValue[] issues) {
    if (issues == null || issues.length == 0)
      return Collections15.emptyList();
    List<Attachment2> result = Collections15.arrayList(issues.length);
    for (FieldValue o : issues) {
      Attachment2 cached = Attachment2.load(o, this);
      if (cached != null)
        result.add(cached);
    }
    return result;
  }

  public Artifact getProject() {
    return project;
  }

  /**
   * Each attribute is read from the stored item and put under its property key, including values
   * that come back empty.
   */
  public void writeTo(ArtifactValue value, FieldValues properties) {
    properties.put(AttachmentFields.ATTACHMENT_ORDER, orderColumn.get(value));
    properties.put(AttachmentFields.ATTACHMENT_TYPE, typeColumn.get(value));
    properties.put(AttachmentFields.TYPE_ICON_URL, iconColumn.get(value));
    properties.put(AttachmentFields.FILE_NAME, fileNameColumn.get(value));
    properties.put(AttachmentFields.FILE_URL, fileUrlColumn.get(value));

    properties.put(AttachmentFields.SIZE_TEXT, sizeColumn.get(value));
    properties.put(AttachmentFields.MIME_TYPE, mimeColumn.get(value));
    properties.put(AttachmentFields.DATE_STRING, dateStringColumn.get(value));
    properties.put(AttachmentFields.ATTACHMENT_DATE, dateColumn.get(value));
    properties.put(AttachmentFields.USER_STRING, userColumn.get(value));
    properties.put(Attachment2.UPLOAD_FILE_PATH_KEY, uploadPathColumn.get(value));
  }

  /**
   * Every attribute is set or unset from the property set, except the date. A missing date leaves
   * the stored date unchanged instead of clearing it. Returns true when the sink still holds
   * anything after the writes.
   */
  public boolean applyChanges(ArtifactSink artifact, FieldValues propertySet) {
    orderColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.ATTACHMENT_ORDER));
    typeColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.ATTACHMENT_TYPE));
    iconColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.TYPE_ICON_URL));
    fileNameColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.FILE_NAME));
    fileUrlColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.FILE_URL));

    sizeColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.SIZE_TEXT));
    mimeColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.MIME_TYPE));
    dateStringColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.DATE_STRING));

    Date d = (Date) propertySet.get(AttachmentFields.ATTACHMENT_DATE);
    if (d != null)
      dateColumn.setOrUnsetValue(artifact, d);

    userColumn.setOrUnsetValue(artifact, propertySet.get(AttachmentFields.USER_STRING));
    uploadPathColumn.setOrUnsetValue(artifact, propertySet.get(Attachment2.UPLOAD_FILE_PATH_KEY));
    boolean empty = artifact.isEmpty();
    return !empty;
  }

  public void loadAttachments(LinkField field, LoadRequest request) {
    // The current user is found through the request's source connection. A missing connection or
    // user leaves userName null, which is only logged, and the matcher then gets null.
    IssueSource fromIntegration = IssueSource.forRequest(request.getSource(), (WorkspaceService) ServiceLocator.get(WorkspaceService.class));
    ColumnValue user = fromIntegration == null ? null : ((JiraContext) fromIntegration.getCoreContext()).getUser().getCurrentEntry();
    String userName = user == null ? null : user.getId();
    if (userName == null)
      Log.warn("strange: no current user for " + request);
    request.attach(field.getFieldConfig(), refreshHandler, new DuplicateIssueMatcher(this, userName));
  }

  /**
   * Returns null when the item names no connection, when the manager finds none, or when the
   * connection is not an IssueSource; only the last case is logged.
   */
  public IssueSource findProjectOf(ArtifactValue artifact) throws InterruptedException {
    FieldValue project = (FieldValue) artifact.get(IssueAttributes.CONNECTION);
    if (project == null)
      return null;
    WorkspaceService ws = (WorkspaceService) ServiceLocator.get(WorkspaceService.class);
    Connection integration = ws.getConnectionManager().findConnection(project, true);
    if (integration == null)
      return null;
    if (!(integration instanceof IssueSource)) {
      Log.warn(integration + " is alien");
      return null;
    }
    return ((IssueSource)integration);
  }

  /**
   * Adds the attribute under which the issue keeps the field's items.
   */
  public void collect(LinkField field, AttributeCollector target) {
    target.addReferences(field.getFieldStorage().getKey2());
  }

  /**
   * The issue table's column of an issue's attachments: their list, kept under the field's key.
   */
  public ColumnBuilder createColumn(LinkField attachments) {
    ColumnBuilder column = ColumnBuilder.create().setId("attachments").setName("Attachments");
    column.setListValue(attachments.getFieldConfig(), attachments.getFieldConfig());
    return column;
  }
}
