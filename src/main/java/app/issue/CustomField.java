/*
 * Base handler for custom fields whose value is a single reference artifact. It supplies the
 * attribute map, a sortable column 10 characters wide rendered by the ValueWriter, request
 * serialization and value comparison. Subclasses provide the default artifact, the id string sent
 * in requests, and how a stored artifact resolves to a sortable value. An absent value means null
 * or the column descriptor's empty value, and hasValue, valuesEqual and getSortValue all follow
 * that rule.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Log;
import org.almworks.util.Util;

abstract class CustomField implements CustomFieldHandler
{
	private final ValueWriter p;
	private final String fieldID;

	public CustomField(ValueWriter p, String fieldID)
	{
		this.p = p;
		this.fieldID = fieldID;
	}

	@Override
	public Map getValueMap(String prefix, IssueFieldContext context)
	{
		Map res = FieldBuilder.createAttributeMap(prefix, ValueTypes.REFERENCE);
		// The default comes from the subclass for the given context.
		res.put(IssueAttributes.DEFAULT_VALUE, createDefaultValue(context));
		return res;
	}

	protected abstract Artifact createDefaultValue(IssueFieldContext context);

	@Override
	public ConfiguredField createHolder(FieldValue constID, CustomFieldAttributes fc, ChangeSet2 cm)
	{
		ColumnBuilder s = ColumnBuilder.create();
		s.setWidth(ColumnWidths.chars(10));
		s.setValueRenderer(p);
		s.asSortable();
		return ConfiguredField.create(fc, constID, Artifact.class, this, s, DisplayProperties.SINGLE);
	}

	@Override
	public ValueWriter getValueWriter()
	{
		return p;
	}

	@Override
	public IssueRenderer getIssueRenderer(FilterOperator fieldExpression, ColumnDescriptor renderContext,
		Artifact changeValue)
	{
		return null;
	}

	@Override
	public FieldValue2 getSortValue(IssueFields2 fieldMap, ConfiguredField constID)
	{
		Artifact v = (Artifact) constID.loadValue(fieldMap.getItem());
		// An item with no stored artifact sorts as the descriptor's empty value; otherwise the
		// subclass resolves it.
		return v == null ? ((IssueValues2) constID.getCachedDescriptor()).getEmptyValue()
			: resolveValue(v.getFieldValue(), fieldMap);
	}

	@Override
	public void writeToDocument(IssueRequestParams request, Bindings fieldValue, ConfiguredField constID,
		ArtifactValue issueRevision)
	{
		String vs = null;
		if(fieldValue != null)
		{
			FieldValue fv = (FieldValue) fieldValue.get(FieldValue.class);
			assert fv != null : this + " " + fieldValue;
			// When fieldValue is null the id stays null and still passes through Util.NN. When an
			// id cannot be derived for a present value, the method returns without adding the
			// parameter.
			vs = getIdString(fv, constID);
			if(vs == null)
			{
				Log.debug("weird: cannot get id of " + fv);
				return;
			}
		}
		request.addParam(constID.getId(), Util.NN(vs));
	}

	protected abstract String getIdString(FieldValue version, ConfiguredField backref);

	protected abstract FieldValue2 resolveValue(FieldValue version, IssueFields2 obj);

	public boolean valuesEqual(FieldValue2 first, FieldValue2 second, ConfiguredField look)
	{
		// Two absent values count as equal even when they differ, for example null and the
		// descriptor's empty value. Otherwise Util.equals decides.
		return !hasValue(first, look) && !hasValue(second, look) || Util.equals(first, second);
	}

	public boolean hasValue(FieldValue2 version, ConfiguredField look)
	{
		return version != null &&
			!version.equals(((IssueValues2) look.getCachedDescriptor()).getEmptyValue());
	}

	@Override
	public String toString()
	{
		return "CustomField-" + fieldID;
	}

	@Override
	public boolean isShownFor(FieldBinding path, FieldValue from, Bindings to)
	{
		// The field is shown only when LinkedFieldDescriptor reports a change between the old and
		// new values.
		return LinkedFieldDescriptor.isChangedValue(path, from, to);
	}

	@Override
	public HtmlFragment renderHtml(ConfiguredField constID, ObservableHandle values, RenderOptions context)
	{
		return HtmlFragment.plain(constID.getName());
	}

	@Override
	public Renderer getDisplayValue(ConfiguredField constID)
	{
		return Renderer.TEXT;
	}

	@Override
	public boolean isReadOnly(ConfiguredField constID)
	{
		return false;
	}

	@Override
	public FieldValue getEditTarget(FieldValue2 version, EditContext owner, ConfiguredField constID)
	{
		return null;
	}

	@Override
	public boolean hasValue(Object version, ConfiguredField push)
	{
		// These Object overloads cast and delegate, so any argument that is not a FieldValue2
		// throws ClassCastException.
		return hasValue((FieldValue2) version, push);
	}

	@Override
	public boolean valuesEqual(Object first, Object second, ConfiguredField look)
	{
		return valuesEqual((FieldValue2)first, (FieldValue2) second, look);
	}
}
