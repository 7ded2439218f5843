/*
 * Defines the version field provider. create adds archived, sequence, released and releaseDate
 * attributes to the builder, plus a "noversion" singleton that becomes the project artifact. Sort
 * keys come from the sequence attribute, falling back to the item id. getValue answers the version
 * keys from those bindings after the superclass has had the first chance. One NoneVersionSearch
 * instance serves as the linked-item value provider, the sort order and the field type.
 */
package app.issue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.TypedKey;

public class VersionEditor extends AbstractMappedEntityProvider {
  public static final Version VERSION_1_0 = new Version("v 1.0");
  public static final AbstractFilter DEFAULT_RENDERER = new VersionVisibilityFilter();
  public static final Comparator ASCENDING = new VersionComparator(true);
  public static final Comparator DESCENDING = new VersionComparator(false);
  /**
   * Issue types and priorities keep the server's order, which their sort keys carry.
   */
  public static final Comparator TYPE_ORDER = FieldValue2.ORDER;
  public static final Comparator PRIORITY_ORDER = FieldValue2.ORDER;

  private static final String NONE_NAME = "None";
  private static final String NO_VERSION_NAME = "_no_version_";
  private static final int LEVEL_TOP = 3;
  private static final int LEVEL_MIDDLE = 2;
  private static final int LEVEL_LOW = 1;

  private final Artifact project;
  final FieldBinding archivedField;
  final FieldBinding sequenceField;
  final FieldBinding releasedField;
  final FieldBinding releaseDateField;
  private final ExcludedValueRenderer valueProvider;
  public final FieldBinding defaultFlag;
  /**
   * Uses "None" for both name and text, with every sort-key part set to -1.
   */
  private final Version noVersion = new Version(NONE_NAME, NONE_NAME, SortKey.of(new long[]{-1, -1, -1}));
  private final List filters;

  private VersionEditor(FieldBuilder builder, ProjectItem projectField, FieldBinding nameField,
    FieldBinding archivedField, FieldBinding sequenceField, FieldBinding releasedField,
    FieldBinding releaseDateField, Artifact projectId, FieldBinding defaultFlag)
  {
    super(builder, projectField, nameField);
    this.defaultFlag = defaultFlag;
    // The same instance is returned by getSortOrder and getFieldType and passed to
    // createLinkedItem.
    this.valueProvider = new NoneVersionSearch(this, projectId);
    this.archivedField = archivedField;
    this.sequenceField = sequenceField;
    this.releasedField = releasedField;
    this.releaseDateField = releaseDateField;
    this.project = projectId;
    // A fixed-size list holding one VersionStatusComparator, returned as is by getValues.
    filters = Arrays.asList(new ItemFilter[]{
      new VersionStatusComparator(),
    });
  }

  public Version getNoVersion() {
    return noVersion;
  }

  public static VersionEditor create(ArtifactStore context, NameNode attributes,
                                     String type, ProjectItem projectField, FieldBinding nameField,
                                     FieldBinding defaultFlag)
  {
    FieldBuilder builder = FieldBuilder.create(context, attributes, type);
    FieldBinding archivedField = builder.addBooleanField("archived", true);
    FieldBinding sequenceField = builder.addIntegerField("sequence", true);
    FieldBinding releasedField = builder.addBooleanField("released", true);
    FieldBinding releaseDateField = builder.addDateAttribute("releaseDate", true);
    // The singleton created here is stored as project, so getProject and getDefaultValue both
    // return it.
    return new VersionEditor(builder, projectField, nameField, archivedField, sequenceField, releasedField,
      releaseDateField, builder.createSingleton("noversion"), defaultFlag);
  }

  protected IssueIdColumn createColumn(FieldValue v) {
    return new VersionIdColumn(this, v);
  }

  public ColumnSpec createCollection(FieldBuilder b, IssueField field, String fieldId, IssueField project) {
    ColumnSpec src = createLinkedItem(field, b, fieldId, this.project, valueProvider, project);
    return src;
  }

  public SortOrder getSortOrder() {
    return valueProvider;
  }

  public FieldType3 getFieldType() {
    return valueProvider;
  }

  public Artifact getProject() {
    return project;
  }

  /**
   * The "noversion" item, which stands for no version.
   */
  public Artifact getDefaultValue() {
    return project;
  }

  /**
   * Sequence ordering is preferred, and the item's id is used when the sequence is missing.
   */
  public SortKey createFor(ArtifactValue value) {
    Integer sequence = (Integer) sequenceField.get(value);
    if (sequence != null)
      return SortKey.of(sequence);
    else
      return SortKey.of(getId(value));
  }

  protected boolean accepts(ArtifactSink sink) {
    Boolean versionNone = (Boolean) defaultFlag.loadValue((Artifact) sink);
    // The first call for a sink sets defaultFlag to TRUE and accepts it. Later calls see TRUE and
    // refuse, so each sink is accepted at most once.
    if (versionNone != null && versionNone)
      return false;
    defaultFlag.setValue(sink, Boolean.TRUE);
    return true;
  }

  public Object getValue(TypedKey key, ArtifactValue itemValue) {
    // A non-null superclass value takes precedence over the version keys below.
    Object o = super.getValue(key, itemValue);
    if (o != null)
      return o;
    if (key == VersionFields.ARCHIVED) {
      return archivedField.get(itemValue);
    } else if (key == VersionFields.SEQUENCE) {
      Integer s = (Integer) sequenceField.get(itemValue);
      // The stored Integer sequence is widened to a Long. A missing sequence, like any unknown
      // key, gives null.
      return s == null ? null : new Long(s);
    } else if (key == VersionFields.RELEASED) {
      return releasedField.get(itemValue);
    } else if (key == VersionFields.RELEASE_DATE) {
      return releaseDateField.get(itemValue);
    }
    return null;
  }

  public List getValues() {
    return filters;
  }
}
