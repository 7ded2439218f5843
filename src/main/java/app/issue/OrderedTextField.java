/*
 * Lookup field whose options each carry a text, an integer order and a reference attribute, with
 * keys derived from the order. create registers these three bindings and a "noOption" singleton
 * under the "orderedText" type. accepts records each option's index as its order, and applyTo
 * fills the options from the model's option list.
 */
package app.issue;

import java.util.List;

class OrderedTextField extends AbstractLookupField {
	private final FieldBinding order;

	private OrderedTextField(FieldBinding text, FieldBinding order, FieldBinding attribute, Artifact artifactType, ComponentContext folderKey, Artifact noopEvent) {
		super(text, attribute, artifactType, folderKey, noopEvent);
		this.order = order;
	}

	@Override
	protected int getId(ArtifactValue holder) {
		Integer val = (Integer) order.get(holder);
		// Options with no stored order read as -32767, so they sort below every stored order
		// greater than that.
		return val != null ? val.intValue() : -32767;
	}

	public static OrderedTextField create(ArtifactStore schema, NameNode descriptor, ComponentContext folderKey) {
		FieldBuilder builder = FieldBuilder.create(schema, descriptor, "orderedText");
		FieldBinding textField = builder.addStringBinding("text", (String) null, false, true);
		FieldBinding orderField = builder.addIntegerField("order", true);
		FieldBinding attributeField = builder.addReferenceAttribute("attribute", ValueTypes.REFERENCE, false, true);
		return new OrderedTextField(textField, orderField, attributeField, builder.getAttribute(), folderKey, builder.createSingleton("noOption"));
	}

	public void applyTo(ConfiguredField descriptor, IssueStore modelKey, FieldValues model, ChangeSet2 stateMap) {
		List options = (List) model.get(JiraFieldTypes.FIELD_OPTIONS_KEY);
		populate(descriptor, modelKey, options, stateMap);
	}

	@Override
	protected SortKey toKey(ArtifactValue holder) {
		int orderValue = getId(holder);
		// The int order is widened to long for the sort key; for example, order 3 gives
		// SortKey.of(3L).
		return SortKey.of((long) orderValue);
	}

	@Override
	protected boolean accepts(ArtifactSink sink, ArtifactKey ref, IssueProvider model) {
		// The base result is ignored, and true is always returned.
		super.accepts(sink, ref, model);
		int index = ref.getIndex();
		// A negative index clears the order, so the option later reads as -32767.
		if (index < 0) {
			order.unset(sink);
		} else {
			order.setValue(sink, Integer.valueOf(index));
		}
		return true;
	}
}
