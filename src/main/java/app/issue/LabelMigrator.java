/*
 * The list of field names is kept under STORAGE_KEY; addLabel appends to it without duplicates and
 * loadLabelList reads it. migrate keeps only names that map to fields with a LabelFieldType
 * handler, then runs a LabelMigration with this object as its source. applyValues splits each
 * field's text into words, turns them into label values, caches them per word, and writes both the
 * value array and the raw text to the sink.
 */
package app.issue;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * Migrates values of the label fields whose names are stored under {@link #STORAGE_KEY}.
 */
public class LabelMigrator implements LabelMigrationSource {
  public static final String STORAGE_KEY = "JLM";

  private final JiraConnection context;
  private final Storage storage;
  private final IssuePrototypeContext registry;
  private final Factory issueFactory;
  private final CustomFieldAttributes fieldRegistry;
  /**
   * Maps each pending label field to its own cache from word to created label value.
   */
  private final Map pendingLabels = Collections15.hashMap();
  /**
   * Scratch set reused and cleared per field, keeping word values unique in first-seen order.
   */
  private final LinkedHashSet selectedValues = Collections15.linkedHashSet();
  private final IssueProvider resolver;
  private final Map labelsByName;


  public LabelMigrator(JiraConnection context, Storage storage, Map map) {
    labelsByName = map;
    issueFactory = context.getIssueFactory();
    this.context = context;
    this.storage = storage;
    fieldRegistry = context.getContainer().customFieldAttributes;
    registry = context.getUser();
    resolver = this.context.getDisplayOptions().getStoreView();
  }

  public static void addLabel(String label, Storage storage) {
    // Bootstrap.ensureStarted runs before loading, ahead of any persistence access in this method.
    Bootstrap.ensureStarted();
    ListSerializer sv = new ListSerializer();
    // With no stored list, a new empty mutable list is started.
    List l = Persistence.load(storage, STORAGE_KEY, sv) ? (List) sv.getValue() : Collections15.arrayList();
    // Storage is saved only when the name is new, so repeated calls leave it unchanged.
    if (!l.contains(label)) {
      l.add(label);
      sv.setValue(l);
      Persistence.save(storage, STORAGE_KEY, sv);
    }
  }

  public void migrate() {
    List list = loadLabelList(storage);
    if (list.isEmpty()) {
      return;
    }
    collectLabels(list, registry.getCache());
    // No stored name resolved to a label field, so no migration runs and storage is left alone.
    if (pendingLabels.isEmpty()) {
      return;
    }

    Notifier notifier = issueFactory.getQuery();
    LabelMigration migration = new LabelMigration(issueFactory, notifier, this);
    migration.run();
    Log.warn("migrated labels: " + migration);
    WriteTransaction trans = storage.open(STORAGE_KEY);
    trans.commit();
  }

  private void collectLabels(List list, CustomFieldManager managers) {
    for (String aList1 : (List<String>)list) {
      ConfiguredField cache = (ConfiguredField) labelsByName.get(aList1);
      if (cache != null && cache.getHandler() instanceof LabelFieldType) {
        pendingLabels.put(cache, Collections15.hashMap());
      }
    }
  }

  public void applyValues(ArtifactSink sink, IssueSession session) {
    ArtifactValue values = sink.getHistory().getCurrent();
    for (Iterator<Map.Entry> pendingLabels1Iter = pendingLabels.entrySet().iterator(); pendingLabels1Iter.hasNext();) {
      Map.Entry entry = pendingLabels1Iter.next();
      ConfiguredField cache = (ConfiguredField) entry.getKey();
      // Entries that aren't label-type TextListField instances are skipped.
      if (cache == null || !(cache.getHandler() instanceof LabelFieldType) || !JiraFieldTypes.isLabels(cache.getLabel()) || !(cache instanceof TextListField)) {
        assert false : cache;
        continue;
      }
      TextListField list = (TextListField) cache;
      Map valueMap = (Map) entry.getValue();
      Artifact key = cache.getArtifact();
      String value = (String) values.get(key, String.class);
      String[] strings = StringUtils2.splitWords(value);
      // Text with no words removes the field from the sink instead of writing an empty array.
      if (strings.length > 0) {
        selectedValues.clear();
        for (String s : strings) {
          if (s.length() == 0) {
            assert false;
            continue;
          }

          FieldValue fieldValue = (FieldValue) valueMap.get(s);
          // A null from get while the key is present means an earlier creation gave no value, so
          // it isn't attempted again for that word.
          if (fieldValue == null && !valueMap.containsKey(s)) {
            Artifact artifact = fieldRegistry.labels.createValue(s, cache.getFieldConfig(), resolver);
            fieldValue = artifact == null ? null : artifact.getFieldValue();
            valueMap.put(s, fieldValue);
          }
          if (fieldValue != null) {
            selectedValues.add(fieldValue);
          }
        }
        sink.set(key, (FieldValue[]) selectedValues.toArray(new FieldValue[selectedValues.size()]));
        // The raw text is also written under the descriptor's second key, next to the value array.
        sink.set(list.createDescriptor().getKey2(), value);
      }
      else {
        sink.remove(key);
      }
    }
  }

  public boolean hasLabelValue(ArtifactValue value) {
    // True as soon as any pending label field has a non-null text value; false when there are no
    // pending fields.
    for (ConfiguredField label : (Set<ConfiguredField>)pendingLabels.keySet()) {
      String s = (String) value.get(label.getArtifact(), String.class);
      if (s != null) {
        return true;
      }
    }
    return false;
  }

  static List loadLabelList(Storage storage) {
    ListSerializer sv = new ListSerializer();
    // Unlike addLabel, a missing list yields Collections15.emptyList(), which migrate only reads.
    return Persistence.load(storage, STORAGE_KEY, sv) ? (List) sv.getValue() : Collections15.emptyList();
  }
}
