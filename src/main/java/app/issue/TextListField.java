/*
 * Custom field whose values are kept both as label artifacts and as one space-separated text bound
 * through a "textValue" sub-attribute. fillFrom writes the joined text, and writeValue sends it as
 * request parameters, split into words for label fields. attach merges local and server changes
 * when both sides changed the label artifacts, rebuilding the text from the server text.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class TextListField extends ConfiguredField {
  private final FieldBinding textField;

  private TextListField(Artifact artifact, Class type, String label, String sideArg, LabelFieldType handler, ColumnBuilder fieldConfig,
    CustomFieldAttributes config, String debugRepresentation, DisplayProperties options, FieldValue textField)
  {
    super(artifact, type, label, sideArg, handler, fieldConfig, config, debugRepresentation, options);
    this.textField = new FieldBinding(textField, String.class, true, false);
  }

  static TextListField create(CustomFieldAttributes config, FieldValue block, Class type, LabelFieldType actualHandler,
    ColumnBuilder basic, DisplayProperties options, ChangeSet2 cs)
  {
    // The block's name becomes both the side argument and the builder name, while the custom field
    // id becomes the label and the builder id.
    String issueId = (String) block.getArtifactValue().get(IssueAttributes.NAME, String.class);
    // A missing name trips the assertion when assertions are enabled; otherwise "??" stands in so
    // the field is still built.
    if (issueId == null) {
      assert false : block;
      issueId = "??";
    }
    FieldValue subField =
      config.getOrCreateSubAttribute(block, "textValue", ValueTypes.STRING, null, cs);
    final String label = config.getCustomFieldId(block);
    final String reprArgs = config.getRawStringType(block);
    basic.setName(issueId);
    basic.setId(label);
    basic.setVisible(true);
    return new TextListField(block, type, label, issueId, actualHandler, basic, config, reprArgs, options, subField);
  }

  public FieldBinding createDescriptor() {
    return textField;
  }

  @Override
  public void fillFrom(ArtifactSink sink, List values, IssueProvider context) {
    super.fillFrom(sink, values, context);
    String value = null;
    if (values != null && !values.isEmpty()) {
      StringBuilder text = new StringBuilder();
      for (Iterator iterator = values.iterator(); iterator.hasNext();) {
        CustomFieldValue fieldValue = (CustomFieldValue) iterator.next();
        // For values "a" and "b" the builder holds " a b", and substring(1) drops the leading
        // space to give "a b". A null or empty list unsets the text.
        text.append(' ').append(fieldValue.getText());
      }
      value = text.toString().substring(1);
    }
    textField.setOrUnsetValue(sink, value);
  }

  @Override
  public void writeValue(IssueRequestParams sink, Bindings findCustomFields, ArtifactValue binding) {
    if (findCustomFields == null) {
      // Without bindings, an empty parameter list is sent for the field id.
      sink.addParams(getId(), Collections15.<String>emptyList());
      return;
    } 
    String value = (String) textField.get(binding);
    if (value != null) {
      // For a labels field the text is split into words and sent as several values; any other
      // field sends it as one parameter.
      if (JiraFieldTypes.isLabelsField(getLabel())) {
        sink.addParams(getId(), Collections15.arrayList(StringUtils2.splitWords(value)));
      } else {
        sink.addParam(getId(), value);
      }
    } else {
      // Without a text value, the base class writes the parameters instead.
      Log.warn("uploading " + this + " from arr[ref] attribute");
      super.writeValue(sink, findCustomFields, binding);
    }
  }

  public LabelFieldType getFieldDef() {
    return (LabelFieldType) super.getHandler();
  }

  @Override
  public void attach(IssueChange context) {
    Artifact artifact = getArtifact();
    boolean projectMerge = context.hasLocal(artifact);
    boolean usesFieldLabels = context.hasRemote(artifact);
    // If neither side changed the artifact, only the text key is added. If only the server changed
    // it, the artifact and the text key are added. If only the local side changed it, both are
    // removed. The merge below runs only when both sides changed it.
    if (!projectMerge && !usesFieldLabels) {
      context.add(new Artifact[] {textField.getKey2()});
      return;
    } else if (!projectMerge) {
      context.add(new Artifact[] {artifact});
      context.add(new Artifact[] {textField.getKey2()});
      return;
    } else if (!usesFieldLabels) {
      context.remove(new Artifact[] {artifact});
      context.remove(new Artifact[] {textField.getKey2()});
      return;
    }

    // The current, base and server label arrays are copied into lists.
    List currLabel = Collections15.arrayList((Object[]) context.get(artifact, FieldValue[].class));
    List baseLabel = Collections15.arrayList((Object[]) context.getBase().get(artifact, FieldValue[].class));
    List remoteLabel = Collections15.arrayList((Object[]) context.getTarget().get(artifact, FieldValue[].class));

    // localDiff compares the current labels with the base, and serverDiff compares them with the
    // server's labels.
    Pair localDiff = CollectionUtil.diff(currLabel, baseLabel);
    Pair serverDiff = CollectionUtil.diff(currLabel, remoteLabel);
    // Nothing is merged when either pairing of the two diffs is empty by isEmptyDiff.
    if (CollectionUtil.isEmptyDiff((Collection) localDiff.getFirst(), (Collection) serverDiff.getSecond())) {
      return;
    } else if (CollectionUtil.isEmptyDiff((Collection) localDiff.getSecond(), (Collection) serverDiff.getFirst())) {
      return;
    } else {
      // both sides changed: build the merged label set from the server set and the local difference
      Set<FieldValue> newLabels = Collections15.linkedHashSet(remoteLabel);
      // The linked set keeps the server order and drops duplicates. For example, server labels a
      // and b with b removed locally and c added give a and c.
      newLabels.removeAll((Collection) localDiff.getSecond());
      newLabels.addAll((Collection) localDiff.getFirst());
      context.put(artifact, newLabels.toArray(new FieldValue[newLabels.size()]));

      // rebuild the text value: drop labels removed locally, append labels added locally
      List refValueRev = Collections15.arrayList(StringUtils2.splitWords((String) textField.readValue(context.getTarget())));
      getFieldDef();
      LabelField toValue = getContext().labels;
      context.getContext().getBase().set(IssueAttributes.PROJECT, toValue.getProject(), true);
      for (Iterator ii = refValueRev.iterator(); ii.hasNext();) {
        String value = (String) ii.next();
        // Each word of the server text is resolved to a label artifact. A word that cannot be
        // resolved trips the assertion when assertions are enabled and is dropped.
        Artifact label = toValue.createValue(value, getFieldConfig(), context.getSource());
        if (label == null) {
          assert false : value;
          ii.remove();
          continue;
        }
        // Words whose label was removed locally are dropped.
        if (((Collection) localDiff.getSecond()).contains(label)) {
          ii.remove();
        }
      }
      for (FieldValue newLabelValue : (Collection<FieldValue>) localDiff.getFirst()) {
        String key = toValue.nameOf(newLabelValue);
        // Locally added labels are appended by name unless already present. So the text "a b",
        // with b removed and c added, becomes "a c".
        if (!refValueRev.contains(key))
          refValueRev.add(key);
      }
      // The rebuilt words are stored joined by single spaces under the text key.
      context.put(textField.getKey2(), StringUtils2.join(refValueRev, " "));
    }
  }

  @Override
  public CustomFieldHandler getHandler() {
    // The handler is the field definition cast to LabelFieldType.
    return getFieldDef();
  }
}
