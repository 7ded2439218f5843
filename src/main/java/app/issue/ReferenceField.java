/*
 * Column spec for a field that refers to one item of another type. The converter supplies the
 * values, ids, field type and filter, while the IssueRefField binding holds the reference on the
 * issue. apply resolves the raw value read from an issue into a reference by name, or clears it.
 * getProjectId maps an issue's bound reference to an id, giving null when anything is missing.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * Responsibilities of this class include
 * - translating UI values <--> keys in the parent system
 * - comparing items
 * - defining column behavior
 */
public class ReferenceField extends ColumnSpec {
	private final IssueField field;
	private final AbstractNamedIdItem converter;
	private final IssueRefField project;
	/**
	 * Set by FieldBuilder.createReferenceField; null means the converter's default value.
	 */
	Artifact noneValue;

	public ReferenceField(IssueField field, IssueRefField spec, AbstractNamedIdItem converter, String key, String name) {
		super(key, name);
		this.project = spec;
		this.field = field;
		this.converter = converter;
	}

	/**
	 * The issue's binding to the referenced item (see getBinding).
	 */
	public FieldBinding getTarget() {
		return getBinding();
	}

	/**
	 * The type of the items that the field refers to.
	 */
	public Artifact getModelKey() {
		return converter.getSourceArtifact();
	}

	public String getDisplayName() {
		return getKey();
	}

	public AbstractNamedIdItem getConvertor() {
		return converter;
	}

	/**
	 * The values in the order of their column values: by sort key, then by name.
	 */
	public Comparator getComparator() {
		return CollectionUtil.defaultOrder();
	}

	/**
	 * The item that stands for no value.
	 */
	public Artifact getNoneValue() {
		// An explicitly set noneValue wins; otherwise the converter's default is fetched again on
		// each call.
		return noneValue != null ? noneValue : converter.getDefaultValue();
	}

	@Override
	public List getValues() {
		return converter.getValues();
	}

	@Override
	public void apply(ArtifactSink artifact, IssueBuilder source, IssueProvider factory) {
		// The local field shadows the IssueField member for the rest of this method.
		Comparable fieldValue = (Comparable) source.getValue(field);
		FieldBinding field = getBinding();
		// A null value unsets the binding instead of storing an empty reference, so the issue then
		// has no value for this field.
		if (fieldValue == null)
			field.unset(artifact);
		else
			field.setValue(artifact, factory.findIssue(fieldValue, converter.nameColumn, source));
	}

	@Override
	public FieldType3 getFieldType() {
		return converter.getFieldType();
	}

	@Override
	public SortOrder getSortOrder() {
		return SortOrder.DEFAULT;
	}

	@Override
	public void writeTo(IssueRequestParams issueUpdate, Map fieldValues, ArtifactValue project) {}

	@Override
	public String toString() {
		return "Ref[" + getLinkName() + "]";
	}

	@Override
	public Artifact getOwnerRef() {
		return project.getKey2();
	}

	public Collection convertAll(Collection versions) {
		// Ids come out in the input's iteration order; convertInto only appends, so a Set passed
		// as the target drops duplicate ids.
		List versionIds = Collections15.arrayList(versions.size());
		convertInto(versions, versionIds);
		return versionIds;
	}

	public void convertInto(Collection allReferences, Collection idCollection) {
		for (Iterator it = allReferences.iterator(); it.hasNext();) {
			Artifact artifact = (Artifact) it.next();
			idCollection.add(converter.getIdOf(artifact));
		}
	}

	@Override
	public FieldBinding getBinding() {
		return project;
	}

	protected IssueField getField() {
		return field;
	}

	protected AbstractNamedIdItem getConverter() {
		return converter;
	}

	@Override
	public Collection getRequiredFieldKeys() {
		return Collections.singleton(field);
	}

	@Override
	public boolean matches(FieldValue topValue, Map changes) {
		return LinkedFieldDescriptor.isChanged(getBinding(), topValue, changes);
	}

	@Override
	public Expression getFilter() {
		return converter.getFilter();
	}
	
	protected Integer getProjectId(ArtifactValue issueValue) {
		Integer projectId;
		Bindings context = issueValue.getBindings(getRef());
		// Having no bindings for this field yields a null id silently. Bindings without a
		// FieldValue instead trip an assertion and log a warning.
		if (context == null) {
			projectId = null;
		} else {
			FieldValue project = (FieldValue) context.get(FieldValue.class);
			if (project == null) {
				assert false : context;
				Log.warn("issue with no project " + issueValue);
				projectId = null;
				return projectId;
			}
			ArtifactValue projectValue = project.getArtifactValue();
			ReferenceField field = this;
			AbstractNamedIdItem converter = field.getConverter();
			projectId = converter.getIdFor(projectValue);
			// An unmapped project is logged, and null is still returned.
			if (projectId == null) {
				Log.warn("Not project id. Skipping set of original pid");
			}
		}
		return projectId;
	}

}
