package app.issue;

import java.util.List;

class OrderedTextField extends AbstractLookupField {
	private final FieldBinding order;

	private OrderedTextField(FieldBinding text, FieldBinding order, FieldBinding attribute, Artifact artifactType, FolderKey folderKey, Artifact noopEvent) {
		super(text, attribute, artifactType, folderKey, noopEvent);
		this.order = order;
	}

	@Override
	protected int readOrder(ArtifactValue holder) {
		Integer val = (Integer) order.getValue(holder);
		// A missing order value reads as -32767, so unordered options all share one sort key below
		// every stored index.
		return val != null ? val.intValue() : -32767;
	}

	/**
	 * Builds the "text", "order" and "attribute" attributes under "orderedText", plus a "noOption"
	 * artifact.
	 */
	public static OrderedTextField create(FieldSchema schema, FieldDescription descriptor, FolderKey folderKey) {
		FieldBuilder builder = FieldBuilder.create(schema, descriptor, "orderedText");
		FieldBinding textField = builder.textAttribute("text", (String) null, false, true);
		FieldBinding orderField = builder.intAttribute("order", true);
		FieldBinding attributeField = builder.refAttribute("attribute", AttributeTypes.DEFAULT, false, true);
		return new OrderedTextField(textField, orderField, attributeField, builder.getAttribute(), folderKey, builder.namedArtifact("noOption"));
	}

	/**
	 * The options come from the model's FIELD_OPTIONS_KEY.
	 */
	public void applyTo(ConfiguredField descriptor, IssueStore modelKey, FieldValues model, ChangeSet2 stateMap) {
		List options = (List) model.get(JiraFieldTypes.FIELD_OPTIONS_KEY);
		populate(descriptor, modelKey, options, stateMap);
	}

	@Override
	protected SortKey toKey(ArtifactValue holder) {
		int orderValue = readOrder(holder);
		return SortKey.of((long) orderValue);
	}

	@Override
	protected boolean accepts(ArtifactSink sink, ArtifactLookup ref, IssueProvider model) {
		// Always accepts, whatever the superclass returns. A negative index clears the stored
		// order, otherwise the index is stored.
		super.accepts(sink, ref, model);
		int index = ref.getIndex();
		if (index < 0) {
			order.unset(sink);
		} else {
			order.setValue(sink, Integer.valueOf(index));
		}
		return true;
	}
}
