/*
 * Custom field of type "VERSION" whose values are version artifacts. It is multi-valued and
 * grouped, and it has no search term. Raw values are parsed as integer ids and looked up through
 * the version editor's id column; toValues maps artifacts back to id strings.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;

class VersionField extends AbstractCustomField {
	public VersionField() {
		super("VERSION", false);
	}

	@Override
	protected ColumnKeys getSearchSpec(CustomFieldAttributes suggestor) {
		return suggestor.getFieldManager().versionEditor;
	}

	@Override
	protected Expression createSearchTerm(CustomFieldAttributes suggestor, FieldType type) {
		return null;
	}

	@Override
	public boolean isMultiValued() {
		return true;
	}

	@Override
	protected boolean isGrouped() {
		return true;
	}

	@Override
	protected void addValues(CustomFieldAttributes suggestor, FieldType type, CustomFieldValue rawValue, IssueProvider model, List target) {
		try {
			// Text that is not an integer, or an id with no matching artifact, adds nothing; the
			// NumberFormatException is swallowed.
			int id = Integer.parseInt(rawValue.getText());
			FieldValue artifact = model.findByKey(Integer.valueOf(id), FieldEditors.contextOf(model).versionEditor.idColumn);
			if (artifact != null)
				target.add(artifact);
		} catch (NumberFormatException e) {
		}
	}

	@Override
	protected List toValues(FieldValue[] values, CustomFieldAttributes suggestor) {
		// Empty input, or input where no artifact has an id, gives null instead of an empty list.
		if (values == null || values.length == 0)
			return null;
		List<String> result = Collections15.arrayList();
		for (int i = 0; i < values.length; i++) {
			FieldValue value = values[i];
			Integer id = suggestor.getFieldManager().versionEditor.getIdOf((Artifact) value);
			if (id != null)
				result.add(id.toString());
		}
		return result.size() == 0 ? null : result;
	}

	@Override
	public JComponent createEditor(FieldContext context) {
		List value = (List) context.getValue();
		// A multi-value renderer is chosen when the source name is a multi-version field or the
		// current value already holds more than one version.
		AbstractFieldRenderer renderer = AbstractFieldRenderer.create(JiraFieldTypes.isMultiVersion(context.getSourceName()) || (value != null && value.size() > 1), context);
		renderer.refresh(context);
		return renderer.getComponent();
	}

	@Override
	public void initValue(ConfiguredField field, IssueStore modelKey, FieldValues model, ChangeSet2 stateMap) {
	}
}
