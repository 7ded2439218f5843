/*
 * Binds one issue field to an artifact key and moves its value both ways: apply copies a builder
 * value into the artifact, matches and the static isChanged helpers compare the primary version
 * with a stored bindings map, and writeTo puts the stored value into outgoing request parameters.
 * applyTo restores the key from the primary history version. The name serves as link name and the
 * description as key.
 */
package app.issue;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Util;

public class LinkedFieldDescriptor extends FieldBinding implements LinkField, ScalarField {

  private final IssueField myDescriptor;
  private final String myName;
  private final String myDescription;
  private final boolean myUpdatable;
  private final boolean myNullsUpdatable;

  public LinkedFieldDescriptor(Artifact fieldKey, IssueField descriptor, Class valueType, String name,
    String description, boolean allowChangeToNull, boolean updatable, boolean nullsUpdatable)
  {
    super(fieldKey, valueType, allowChangeToNull);
    myDescriptor = descriptor;
    myName = name;
    myDescription = description;
    myUpdatable = updatable;
    myNullsUpdatable = nullsUpdatable;
  }

  @Override
  public void apply(ArtifactSink values, IssueBuilder builder, IssueProvider provider) {
    Object value = builder.getValue(myDescriptor);
    // A null value leaves the artifact untouched when nulls are marked updatable; otherwise a null
    // unsets the field and any other value is set.
    if (value == null && myNullsUpdatable)
      return;
    if (value != null)
      setValue(values, value);
    else
      unset(values);
  }

  public IssueField getDescriptor() {
    return myDescriptor;
  }

  @Override
  public String getLinkName() {
    return myName;
  }

  @Override
  public String getKey() {
    return myDescription;
  }

  public FieldBinding getBinding() {
    return getFieldStorage();
  }

  public Class getType() {
    return getValueType();
  }

  @Override
  public FieldBinding getFieldStorage() {
    // The descriptor is its own field storage, so getBinding returns this object.
    return this;
  }

  @Override
  public Set getRequiredFieldKeys() {
    return Collections.singleton(myDescriptor);
  }

  public Object readValue(IssueBuilder builder) {
    return builder.getValue(myDescriptor);
  }

  @Override
  public boolean matches(FieldValue changeData, Map fieldsSet) {
    // A field that is not updatable never reports a change, whatever the values.
    return myUpdatable && isChanged(this, changeData, fieldsSet);
  }

  @Override
  public void applyTo(SyncState change, ArtifactSink values, IssueSession session) {
    // Copies the key's bindings from the primary history version back into the current values, or
    // removes the key when that version has none.
    ArtifactValue oldData = values.getHistory().getVersion(Flags.PRIMARY);
    Bindings value = oldData.getBindings(getKey2());
    if (value != null)
      values.set(getKey2(), value);
    else
      values.remove(getKey2());
  }

  public static boolean isChanged(FieldBinding s, FieldValue changeData, Map fieldsSet) {
    Artifact key = s.getKey2();
    // A key absent from fieldsSet counts as unchanged, whatever the new value is.
    if (fieldsSet.containsKey(key) && isChangedValue(s, changeData, (Bindings)fieldsSet.get(key))) {
      return true;
    }
    return false;
  }

  public static boolean isChangedValue(FieldBinding s, FieldValue changeData, Bindings fieldsSet) {
    Object newValue = s.readValue(changeData.getVersion(Flags.PRIMARY).getBindings(s.getKey2()));
    Object oldValue = s.readValue(fieldsSet);
    return !Util.equals(newValue, oldValue);
  }

  public static boolean isOrderChanged(FieldBinding s, FieldValue changeData, Map fieldsSet) {
    Artifact key = s.getKey2();
    if (fieldsSet.containsKey(key) && isOrderChangedValue(s, changeData, (Bindings)fieldsSet.get(key))) {
      return true;
    }
    return false;
  }

  public static boolean isOrderChangedValue(FieldBinding s, FieldValue changeData, Bindings fieldsSet) {
    Object newValue = s.readValue(changeData.getVersion(Flags.PRIMARY).getBindings(s.getKey2()));
    Object oldValue = s.readValue(fieldsSet);
    // Both values are cast to Object[], so this check only suits array-valued fields; the
    // comparison itself is done by Util.arraysOrderEqual.
    return !Util.arraysOrderEqual((Object[])newValue, (Object[])oldValue);
  }

  @Override
  public void writeTo(IssueRequestParams outValues, Map valuesSet, ArtifactValue flags) {
    // Nothing is written unless the key was set in valuesSet and the field is updatable; the value
    // read is then passed on even when null.
    if (!valuesSet.containsKey(getKey2()))
      return;
    if (!myUpdatable)
      return;
    Object value = readValue((Bindings)valuesSet.get(getKey2()));
    outValues.setValue(myDescriptor, value);
  }

  @Override
  public String toString() {
    return "DL[" + myName + ":" + getValueType() + "]";
  }
}
