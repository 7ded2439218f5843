/*
 * Field type for issue projects. It builds bindings for description, key, lead user and the two
 * URLs, offers key and title columns, and labels each project by its key. Projects are rendered as
 * NumberedItem values that carry the numeric project id, which getProjectId reads back. A
 * singleton artifact stands for "no project"; it is both the default value and the value the
 * filter is built from.
 */
package app.issue;

import java.util.Map;

import javax.swing.Icon;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;

public class ProjectItem extends AbstractNamedIdItem implements FieldType3 {

  private final FieldBinding description;
  final FieldBinding key;
  private final FieldBinding leadUser;
  private final FieldBinding projectUrl;
  private final FieldBinding url;
  public final ViewFactory2 keyColumn;
  /**
   * Finds the project of an issue by the project key that the issue's data names.
   */
  final IssueValueProvider keyProvider;
  public final ViewFactory2 titleColumn;

  private static final String UNKNOWN_NAME = "???";
  private final Artifact noProjectArtifact;

  /**
   * The bindings are created here and passed to the full constructor. This way they can be handed
   * to the superclass constructor and also stored in this object's fields.
   */
  private ProjectItem(FieldBuilder builder, IssueField idField, IssueField nameField, Map attributes) {
    this(builder, idField, nameField, attributes,
      builder.addBinding("description", true),
      builder.addStringBinding("key", (String) null, false, true),
      builder.addBinding("leadUser", true),
      builder.addBinding("projectUrl", true),
      builder.addBinding("url", true),
      builder.createSingleton("_no_project_"));
  }

  private ProjectItem(FieldBuilder builder, IssueField idField, IssueField nameField, Map attributes, FieldBinding description, FieldBinding key, FieldBinding leadUser,
    FieldBinding projectUrl, FieldBinding url, Artifact noProjectArtifact)
  {
    // The attribute map passed up has the five bindings added under project field keys, and the
    // key binding also drives the view factory.
    super(builder, idField, nameField, withFields(attributes, description, key, leadUser, projectUrl, url), new IssueViewFactory(key), new KeyGroup(DefaultFilterSettings.primaryKey, DefaultFilterSettings.primaryKey, ProjectFields.PROJECT_KEY, null));
    this.description = description;
    this.key = key;
    this.leadUser = leadUser;
    this.projectUrl = projectUrl;
    this.url = url;
    this.noProjectArtifact = noProjectArtifact;
    // The columns and the key resolver are built only after the fields are set, because they need
    // the key binding and the source artifact.
    keyColumn = this.key.createBinding(getSourceArtifact());
    keyProvider = new ProjectKeyResolver(getSourceArtifact(), key);
    titleColumn = getIdField().createBinding(getSourceArtifact());
  }

  private static Map withFields(Map attributes, FieldBinding description, FieldBinding key, FieldBinding leadUser, FieldBinding projectUrl, FieldBinding url) {
    // Adds the five bindings to the attribute map as key/value pairs under the project field keys.
    return withFiveEntries(attributes, ProjectFields.PROJECT_ID, description, ProjectFields.PROJECT_KEY, key, ProjectFields.LEAD_USER, leadUser, ProjectFields.PROJECT_SITE_URL, projectUrl, ProjectFields.PROJECT_URL, url);
  }

  @Override
  public Object getValue(TypedKey key, ArtifactValue artifactValue) {
    // The project key is read straight from its binding. The id column gives the id as a string,
    // so 10000 becomes "10000".
    if (ProjectFields.PROJECT_KEY.equals(key)) {
      return this.key.get(artifactValue);
    }
    if (ColumnKeys.idColumn.equals(key)) {
      return String.valueOf(getIdFor(artifactValue));
    }
    return super.getValue(key, artifactValue);
  }

  @Override
  public Artifact getDefaultValue() {
    return noProjectArtifact;
  }

  @Override
  public UpdateResult collectUpdates(IssueStore store, ProjectGroup group) {
    // Combines the base class updates with the remainder computed for the display column.
    return UpdateResult.of(super.collectUpdates(store, group), buildRemainder(store, group, displayColumn));
  }

  public static ProjectItem create(ArtifactStore ctx, NameNode scope, String name, IssueField idField, IssueField nameField) {
    return new ProjectItem(FieldBuilder.create(ctx, scope, name), idField, nameField, EMPTY_MAP);
  }

  public FieldValueSetter createSetter(ArtifactValue artifactValue) {
    // A setter built from an artifact value carries both the id and the key; the one built from a
    // string carries only the key.
    return new FieldValueSetter(this, getIdFor(artifactValue), (String) key.get(artifactValue));
  }


  public FieldValueSetter createSetter(String keyValue) {
    return new FieldValueSetter(this, keyValue);
  }

  @Override
  public Expression getFilter() {
    return new ProjectItemFilter(noProjectArtifact);
  }

  @Override
  protected String getLabelFor(ArtifactValue artifactValue, String name) {
    String key = (String) getValue(ProjectFields.PROJECT_KEY, artifactValue);
    // The label is the project key. A project without a key is logged and shown as "???".
    if (key == null) {
      Log.warn("unknown project artifact " + artifactValue);
      return UNKNOWN_NAME;
    }
    return key;
  }

  @Override
  protected ColumnValue createResult(Artifact artifact) {
    // The no-project value is labelled "None", has sort key -1 and uses "_no_project_" as its
    // description.
    return new ColumnValue(artifact, "None", SortKey.of(-1L), "_no_project_", null);
  }

  @Override
  protected ColumnValue buildResult(FieldValue projectObj, ArtifactValue artifactValue, String label, SortKey key,
    String description, Icon icon)
  {
    Integer projectId = getIdFor(artifactValue);
    // The project id is kept as the item's position, which getProjectId returns.
    return new NumberedItem(projectObj, label, key, description, null, projectId);
  }

  /**
   * The project's key, which its value is labelled with (see getLabelFor).
   */
  public static String getKey(ColumnValue project) {
    return project.getName();
  }

  public static Integer getProjectId(FieldValue2 projectItem) {
    // A value that is not a NumberedItem trips the assertion when assertions are enabled, and
    // otherwise yields null.
    if (!(projectItem instanceof NumberedItem)) {
      assert false : projectItem;
      return null;
    }
    return ((NumberedItem) projectItem).getPosition();
  }

}
