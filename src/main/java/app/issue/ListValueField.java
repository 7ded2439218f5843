/*
 * Column spec for a multi-valued field of named values, such as versions or components, whose
 * values and lookups come from the owner provider. apply turns the names read from an issue into
 * value references through the owner, falling back to the optional special value when none are
 * listed. writeTo turns the chosen values back into numeric ids, sets them on the request under
 * sortField, and reports any values it cannot map.
 */
package app.issue;

import org.almworks.util.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class ListValueField extends ColumnSpec {
  private final ExcludedValueRenderer column;
  private final IssueField field;
  private final FieldBinding context;
  private final Artifact[] values;
  private final IssueField sortField;
  final AbstractMappedEntityProvider owner;

  public ListValueField(AbstractMappedEntityProvider owner, FieldBinding spec, IssueField field, String key, Artifact specialValue, ExcludedValueRenderer column, IssueField sortField) {
    super(key, field.getName());
    this.owner = owner;
    this.field = field;
    this.context = spec;
    // The special value becomes a one-element array, otherwise the shared empty array is used;
    // getOwnerRef returns its first element or null.
    this.values = specialValue != null ? new Artifact[] {specialValue} : FieldValue.EMPTY_ARRAY;
    this.column = column;
    this.sortField = sortField;
  }

  @Override
  public List getValues() {
    return owner.getValues();
  }

  @Override
  public Artifact getOwnerRef() {
    return values.length > 0 ? values[0] : null;
  }

  @Override
  public void apply(ArtifactSink artifact, IssueBuilder source, IssueProvider factory) {
    List issueVersions = (List) source.getValue(field);

    IssueValueProvider valuesSource = owner.mappingSource.keyProvider;
    // The project is looked up by the key from keyProvider before the names are handled, since
    // each name is resolved through a setter for that project.
    String projectKey = (String) valuesSource.normalizeObject(source);
    FieldValue project = factory.findIssue(projectKey, valuesSource, source);

    // A missing or empty name list stores just the special value, or nothing when there is none.
    if (issueVersions == null || issueVersions.isEmpty()) {
      context.setValue(artifact, values);
    } else {
      FieldValueSetter versionsSetter = owner.mappingSource.createSetter(project.getArtifactValue());
      DelegatingColumnHandler ref = new DelegatingColumnHandler(this, project);
      FieldValue[] refs = new FieldValue[issueVersions.size()];
      // Names keep their order; for example ["1.0", "2.0"] gives a two-element refs array in the
      // same order.
      for (int i = 0; i < issueVersions.size(); i++) {
        String name = (String) issueVersions.get(i);
        IssuePointer version = owner.createNamed(versionsSetter, name);
        refs[i] = factory.findIssue(version, ref, version);
      }
      context.setValue(artifact, refs);
    }
  }

  @Override
  public FieldType3 getFieldType() {
    return column;
  }

  @Override
  public SortOrder getSortOrder() {
    return column;
  }

  @Override
  public FieldBinding getBinding() {
    return context;
  }

  @Override
  public Collection getRequiredFieldKeys() {
    return Arrays.asList(field, sortField);
  }

  @Override
  public void writeTo(IssueRequestParams issueUpdate, Map fieldValues, ArtifactValue project) {
    // Fields absent from the map are left out of the request entirely. A present key with a null
    // entry, or an entry without a FieldValue[], is treated as a broken state.
    if (fieldValues.containsKey(getRef()) == false) {
      return;
    }
    Bindings context = (Bindings) fieldValues.get(getRef());
    if (context == null) {
      assert false : fieldValues;
      return;
    }

    FieldValue[] fieldValue = (FieldValue[]) context.get(FieldValue[].class);
    if (fieldValue == null) {
      assert false : context;
      return;
    }
    List<Integer> myList = Collections15.arrayList(fieldValue.length);
    boolean errorIsAlreadyReported = false;
    for (FieldValue f : fieldValue) {
      // The special value is skipped, so choosing only it sends an empty id list.
      if (Util.equals(f, getOwnerRef())) {
        continue;
      }
      ArtifactValue value = f.getArtifactValue();
      Integer id = owner.getId(value);
      // Every unmapped value is logged, but only the first adds an error to the request, and
      // mapped ids are still sent. For example, A, B and C with B and C unmapped give two
      // warnings, one error and the list [idA].
      if (id == null) {
        String name = owner.getNameField().getValue(value);
        Log.warn(getKey() + ": cannot add version/component " + f + " " + name + ", no id - is it from another project?");
        if (!errorIsAlreadyReported) {
          errorIsAlreadyReported = true;
          String name1 = owner.getNameField().getValue(value);
          String valueWithName = "Cannot collect ids for " + getKey() + "\n(Please verify that connection's configuration allows this project.)";
          if (name1 != null)
            valueWithName = valueWithName + "\nProblem happens with value: " + name1;
          issueUpdate.addError(valueWithName);
        }
      } else {
        myList.add(id);
      }
    }
    // sortField receives the collected ids even when some values failed to map.
    issueUpdate.setValue(sortField, myList);
  }

  @Override
  public boolean matches(FieldValue topValue, Map changes) {
    return LinkedFieldDescriptor.isOrderChanged(context, topValue, changes);
  }
}
