/*
 * Custom field type for space-separated labels. Values read in are split into words and turned
 * into label artifacts without duplicates, and stored labels are joined back with single spaces.
 * The editor is a text field with label completion inside a panel, and its listeners are bound to
 * the field's lifespan. parseLabels and getSortValue keep the raw text as the tag of a TaggedList;
 * joinNames prefers that tag, and setValue writes it next to the list.
 */
package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.almworks.util.Collections15;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifecycle;
import org.almworks.util.detach.Lifespan;

public class LabelFieldType extends AbstractCustomField {
  static final ValueWriter labelSeparator = Separators.create(FieldEditors.DEFAULT, " ");
  private static final ListFieldRenderer formatter = new ListFieldRenderer();

  public LabelFieldType() {
    super("LABEL", false);
  }

  @Override
  public TextListField createHolder(FieldValue slot, CustomFieldAttributes attr, ChangeSet2 pf) {
    ColumnBuilder mapping = createDefaults();
    return TextListField.<Artifact>create(attr, slot, Artifact[].class, this, mapping, DisplayProperties.MULTIPLE, pf);
  }

  /**
   * Only the field whose custom field id is "labels", in any case, gets its raw value back; all
   * others use the default formatting.
   */
  @Override
  protected String formatValue(FieldType attr, CustomFieldAttributes fieldAttribute, String value) {
    if("labels".equalsIgnoreCase(fieldAttribute.getCustomFieldId(attr)))
      return value;
    return super.formatValue(attr, fieldAttribute, value);
  }

  @Override
  public ValueWriter getValueWriter() {
    return formatter;
  }

  @Override
  protected LabelField getSearchSpec(CustomFieldAttributes attr) {
    return attr.labels;
  }

  @Override
  public boolean isMultiValued() {
    return true;
  }

  @Override
  protected BaseMarker createQuery(String key, List filterValues) {
    // Here the key must be exactly "labels". Its values become one filter on a space-joined
    // string, so ["a", "b"] gives "a b"; any other key passes the list to a multi-field filter.
    if("labels".equals(key)) {
      String labels = StringUtil.implode(filterValues, " ");
      return FilterFactory.createSingleFieldFilter(key, labels);
    } else
      return FilterFactory.createMultiFieldFilter(key, filterValues);
  }

  @Override
  protected Expression createSearchTerm(CustomFieldAttributes attr, FieldType aut) {
    LabelField labelField = getSearchSpec(attr);
    return labelField.buildCompletionSource(aut);
  }

  @Override
  protected void addValues(CustomFieldAttributes attr, FieldType aut,
    CustomFieldValue value, IssueProvider sp, List values)
  {
    String text = value.getText();
    // Words whose artifact is null or already in values are skipped, so a label repeated in the
    // text is added once.
    String[] strings = StringUtils2.splitWords(text);
    if(strings.length > 0) {
      LabelField def = getSearchSpec(attr);
      for(String ss : strings) {
        Artifact s = def.createValue(ss, aut, sp);
        if(s != null && !values.contains(s)) values.add(s);
      }
    }
  }

  @Override
  public FieldValue getEditTarget(FieldValue2 editor, EditContext fa, ConfiguredField fi) {
    LabelField attr = getSearchSpec(fi.getContext());
    IssueStore display = ((JiraContext) ((IssueSource) fa.getSource()).getCoreContext()).getDisplayOptions();
    Artifact l = attr.createValue(editor.getName(), fi.getFieldConfig(), display.getStoreView());
    // Returns null when no label artifact can be made from the editor's name.
    return l == null ? null : l.getFieldValue();
  }

  @Override
  protected List toValues(FieldValue[] labels, CustomFieldAttributes key) {
    return Collections.singletonList(joinLabels(labels, key));
  }

  private String joinLabels(FieldValue[] labels, CustomFieldAttributes key) {
    LabelField labelField = getSearchSpec(key);
    // Null or empty input yields "". Labels whose name is null are skipped without adding a
    // separator, so no double spaces appear.
    if(labels == null || labels.length == 0) return "";
    StringBuilder result = new StringBuilder();
    for(FieldValue label : labels) {
      String name = labelField.nameOf(label);
      if(name == null)
        continue;
      if(result.length() > 0)
        result.append(' ');
      result.append(name);
    }
    return result.toString();
  }

  String joinNames(List v) {
    if(v == null) return "";
    // A TaggedList that carries a non-null tag returns the tag verbatim instead of rebuilding the
    // text from its items.
    if(v instanceof TaggedList) {
      String tag = ((TaggedList) v).getLabel();
      if(tag != null)
        return tag;
    }
    StringBuilder value = new StringBuilder();
    for(Iterator iterator = v.iterator(); iterator.hasNext();) {
      FieldValue2 label = (FieldValue2) iterator.next();
      String name = label.getName();
      if(name == null)
        continue;
      if(value.length() > 0)
        value.append(' ');
      value.append(name);
    }
    return value.toString();
  }

  @Override
  public HtmlFragment renderHtml(ConfiguredField field, ObservableHandle baseValue, RenderOptions fieldAlias) {
    List list = (List) field.getRenderer().getValue(baseValue);
    String string = joinNames(list);
    return HtmlFragment.plain(string);
  }

  public TaggedList parseLabels(String value) {
    TaggedList values = new TaggedList();
    String label = value.trim();
    values.setLabel(label);
    if(label.length() > 0) {
      // duplicates are prohibited
      String[] array = StringUtils2.splitWords(label);
      Set seen = Collections15.hashSet();
      for(String lbl : array) {
        String lc = Util.lower(lbl);
        if(seen.add(lc))
          values.add(new ColumnValue(null, lc, SortKey.of(lc), lc, null));
      }
    }
    return values;
  }

  @Override
  public void initValue(ConfiguredField field, IssueStore cast, FieldValues ta, ChangeSet2 pf) {
  }

  @Override
  public JComponent createEditor(FieldContext model) {
    JTextField editor = new JTextField();
    // The field is pre-filled through joinNames. Text changes go to TextFieldSaver, and losing
    // focus commits through CommitOnFocusLoss. Both registrations are added to the field lifespan.
    editor.setColumns(15);

    List labels = (List) model.getValue();
    editor.setText(joinNames(labels));
    ValueFieldRefresher refresher = new ValueFieldRefresher(this, model, editor);
    model.setRefreshable(refresher);
    Lifespan life = model.getLifespan();
    life.add(ComponentUtils.listenText(editor, new TextFieldSaver(this, refresher.getListener(), model, editor)));

    life.add(ComponentUtils.addFocusListener(editor, new CommitOnFocusLoss(this, life, refresher)));

    model.addComponent(editor);

    // Completion gets its own Lifecycle whose dispose detach is added to the field lifespan, so
    // ending that lifespan disposes the completion too.
    Lifecycle completionLife = new Lifecycle();
    life.add(completionLife.getDisposeDetach());

    CustomPanel panel = new CustomPanel();
    panel.setEditor(editor);
    LabelCompletionField completion = new LabelCompletionField(panel, model, completionLife);
    panel.setCompletion(completion);
    return panel;
  }

  @Override
  public List getSortValue(IssueFields2 major, ConfiguredField minor) {
    ArtifactValue a = major.getItem().getFieldValue().getArtifactValue();
    Artifact[] value = (Artifact[]) minor.getValue((Artifact) a);
    // No labels yields null. Otherwise the raw text from the list field's descriptor becomes the
    // tag, and the label values are filled in after it.
    if(value == null || value.length == 0)
      return null;
    TaggedList tagged = new TaggedList();
    TextListField listField = (TextListField) minor;
    String label = (String) listField.createDescriptor().get(a);
    tagged.setLabel(label);
    fillValues(major, value, tagged);
    return tagged;
  }

  @Override
  public void setValue(EditContext slot, ConfiguredField field, Object value) {
    super.setValue(slot, field, value);
    String penLabel = null;
    // An empty tag becomes null, and a value that is not a TaggedList also leaves null. That null
    // is what setOrUnsetValue then receives.
    if(value instanceof TaggedList) {
      TaggedList tl = (TaggedList) value;
      penLabel = tl.getLabel();
      if(penLabel != null && penLabel.length() == 0)
        penLabel = null;
    }
    TextListField listField = (TextListField) field;
    listField.createDescriptor().setOrUnsetValue(slot.getWriter(), penLabel);
  }

  @Override
  protected LinkRelation createMapping(Artifact artifact) {
    return new IssueListModel(artifact);
  }
}
