/*
 * Priority variant of an iconic issue type that adds a "color" binding and a "noPriority"
 * singleton used as the default value. The protected constructor creates both through the
 * FieldBuilder and passes them to a private constructor. That way the same objects go into the
 * superclass's aux map under ColorField.color and into the final fields. Any artifact given to
 * createResult becomes a "Priority not set" value. collectUpdates adds the remaining values after
 * the superclass's updates.
 */
package app.issue;

import java.util.Map;

public class PriorityField extends IconicIssueType {
  public final FieldBinding colorField;
  public final Artifact noPriorityValue;

  protected PriorityField(FieldBuilder master, IssueField mappedField, IssueField referenceField,
                          Map aux)
  {
    this(master, mappedField, referenceField, aux, master.addBinding("color", false),
      master.createSingleton("noPriority"));
  }

  private PriorityField(FieldBuilder master, IssueField mappedField, IssueField referenceField, Map aux,
                        FieldBinding colorField, Artifact noPriorityValue)
  {
    // withEntry adds the colour binding to the aux map passed to the superclass.
    super(master, mappedField, referenceField, withEntry(aux, ColorField.color, colorField));
    this.colorField = colorField;
    this.noPriorityValue = noPriorityValue;
  }
  
  @Override
  public Artifact getDefaultValue() {
    return noPriorityValue;
  }

  @Override
  protected ColumnValue createResult(Artifact artifact) {
    // The sort key of -1 and the fixed label apply to whatever artifact is passed in.
    return new ColumnValue(artifact.getFieldValue(), "Priority not set",
      SortKey.of(-1L), "_priority_no_set_", null);
  }

  @Override
  public UpdateResult collectUpdates(IssueStore itemSet, ProjectGroup quantityField) {
    // Superclass items come first, then the remaining values.
    return UpdateResult.of(super.collectUpdates(itemSet, quantityField),
      buildRemainder(itemSet, quantityField, getDisplayColumn()));
  }

  public static PriorityField create(ArtifactStore s, NameNode m, String id, IssueField mp, IssueField refId)
  {
    // The default add-ons are always used here; other aux maps must go through the protected
    // constructor.
    return new PriorityField(FieldBuilder.create(s, m, id), mp, refId, DEFAULT_ADD_ONS);
  }
}
