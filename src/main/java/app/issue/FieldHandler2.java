/*
 * Column spec for a user-valued issue field that handles both the field's value and its display
 * name. writeTo turns a bound value, or the defaults, into request parameters. apply and
 * copyFieldValue store incoming values into an ArtifactSink through descriptor and the owner's
 * bindings. Value lists, field type and the none value come from the shared UserGroupField owner.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Column for a user-valued field read from primaryField, with secondaryField giving the display
 * name. owner.unassigned stands for the explicit "none" value.
 */
class FieldHandler2 extends ColumnSpec {
  private final IssueField secondaryField;
  private final ActionHandler defaultWriter;
  final UserGroupField owner;

  private final FieldBinding descriptor;
  final IssueField primaryField;
  private final UserFieldBinding lazyValue;

  public FieldHandler2(UserGroupField owner, FieldBinding descriptor, String key, String title, IssueField primaryField, IssueField secondaryField, ActionHandler defaultWriter) {
    super(key, title);
    this.owner = owner;
    this.descriptor = descriptor;
    this.primaryField = primaryField;
    this.secondaryField = secondaryField;
    this.defaultWriter = defaultWriter;
    // Wraps this handler so that apply can resolve a user reference through whole.findRef.
    this.lazyValue = new UserFieldBinding(this);
  }


  @Override
  public List getValues() {
    return owner.getValues();
  }


  @Override
  public FieldType3 getFieldType() {
    return owner.fieldType;
  }


  @Override
  public SortOrder getSortOrder() {
    return SortOrder.DEFAULT;
  }


  @Override
  public Artifact getOwnerRef() {
    return owner.unassigned;
  }


  @Override
  public void writeTo(IssueRequestParams result, Map bindings, ArtifactValue root) {
    // When this column has no binding, a missing KIND also means nothing is written. With a
    // binding, the none value clears the sort for the assignee field and the group for the
    // reporter field, and does nothing for any other field. Any other value is converted by
    // owner.toRequestValue.
    Bindings binding = (Bindings) bindings.get(getRef());
    if (binding == null) {
      Integer integer = (Integer) root.get(IssueAttributes.KIND);
      // defaults are written only when the kind is 0
      if (integer == null || integer.intValue() != 0)
        return;

      defaultWriter.handle(result, root);
    } else {
      FieldValue issuePin = (FieldValue) binding.get(FieldValue.class);
      // A binding for this column is expected to hold a FieldValue.
      assert issuePin != null : binding;
      if (owner.isUnassigned(issuePin)) {
        if (primaryField == IssueField.ASSIGNEE_USER) {
          result.clearSort();
        } else if (primaryField == IssueField.REPORTER_USER) {
          result.clearGroup();
        }
      } else
        result.setValue(primaryField, (Object) owner.toRequestValue(issuePin));
    }
  }


  /**
   * A null field clears storage and the none key stores owner.unassigned. Anything else is
   * resolved through lazyValue.
   */
  @Override
  public void apply(ArtifactSink into, IssueBuilder from, IssueProvider whole) {
    String field = (String) from.get(primaryField);
    if (field == null) {
      descriptor.unset(into);
    } else if (UserGroupField.isUnassignedName(field)) {
      descriptor.setValue(into, owner.unassigned);
    } else {
      ArtifactValue key = whole.findRef(from, lazyValue);
      descriptor.setValue(into, key);
    }
  }


  /**
   * Uses secondaryField as the display name when it is present. If it is absent and the current
   * history already has a server id, the method writes nothing and returns false. Otherwise the
   * primary value, which may be null, is stored as the name and the method returns true.
   */
  boolean copyFieldValue(IssueBuilder context, ArtifactSink result) {
    String fieldValue = (String) context.get(secondaryField);
    if (fieldValue == null) {
      String serverName = (String) owner.idBinding.getValue(result.getHistory().getCurrent());
      if (serverName != null)
        return false;
      fieldValue = (String) context.get(primaryField);
    }
    owner.nameBinding.setValue(result, fieldValue);
    return true;
  }


  @Override
  public FieldBinding getBinding() {
    return descriptor;
  }


  @Override
  @SuppressWarnings("unchecked")
  public Collection getRequiredFieldKeys() {
    // Lists the two fields that apply and copyFieldValue read; Arrays.asList returns a fixed-size
    // list.
    return Arrays.asList(primaryField, secondaryField);
  }


  @Override
  public boolean matches(FieldValue field, Map issue) {
    // Delegates change detection to LinkedFieldDescriptor, using this column's binding.
    return LinkedFieldDescriptor.isChanged(getBinding(), field, issue);
  }
}
