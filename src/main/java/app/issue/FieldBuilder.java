/*
 * Builds the stored description of one issue type. The constructor passes a 'type:'+type node
 * under the given root to store.getOrCreate for the type artifact. Each add or create call then
 * makes an attribute artifact at 'attribute:'+name beneath that node. Every attribute goes through
 * createArtifact, which records the type as OWNER and registers the attribute with the
 * KeyedRequestWriter. The IssueField overloads, references, proxies, handlers and addItem also
 * append to an ordered list that getAllFields returns, while the plain-name bindings are only
 * returned to the caller.
 */
package app.issue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class FieldBuilder {
  /**
   * Collected fields in call order, read by getAllFields; only addItem asserts against duplicates,
   * and the other add methods append without checking.
   */
  private final List fields = Collections15.arrayList();
  private final ArtifactStore store;
  /**
   * Node for this type; attribute and singleton paths are built as its children.
   */
  private final NameNode typeNode;
  /**
   * The type artifact; createArtifact stores it as OWNER of every attribute.
   */
  private final Artifact rootAttribute;
  /**
   * Writer handed to getOrCreate for the type artifact, and the collector that setAttribute adds
   * each new attribute to.
   */
  private final KeyedRequestWriter fieldHolder;

  public FieldBuilder(ArtifactStore store, NameNode myRoot, String type, TypedKey idKey, boolean userOrder) {
    this.store = store;
    // typeNode and fieldHolder must exist before the root artifact is made, and rootAttribute must
    // be set before any attribute, since createArtifact reads it; for type 'issue' the node is the
    // child 'type:issue'.
    typeNode = myRoot.child("type:" + type);
    fieldHolder = new KeyedRequestWriter(idKey, userOrder, type);
    rootAttribute = store.getOrCreate(typeNode.getPath(), fieldHolder);
  }

  public String getName() {
    return fieldHolder.getLabel();
  }

  /**
   * The IssueField overloads go through addFieldBinding, which names the attribute after the
   * IssueField and appends a LinkedFieldDescriptor to fields.
   */
  public FieldBinding addIntegerField(IssueField iif, String javaName, boolean required, boolean hidden) {
    return addFieldBinding(iif, ValueTypes.INTEGER, Integer.class, javaName, required, hidden, false);
  }

  public FieldBinding addBooleanField(IssueField iif, String javaName, boolean required, boolean hidden, boolean custom) {
    return addFieldBinding(iif, ValueTypes.BOOLEAN, Boolean.class, javaName, required, hidden, custom);
  }

  public FieldBinding addStringField(IssueField iif, String javaName, boolean required, boolean hidden) {
    return addFieldBinding(iif, ValueTypes.STRING, String.class, javaName, required, hidden, false);
  }

  /**
   * String-valued attribute wrapped in an ArtifactFilter, which is appended to fields.
   */
  public ArtifactFilter addMultiFieldProxy(IssueField iif, String javaName, boolean required, boolean hidden) {
    String name = iif.getName();
    Artifact attr = createAttribute(name, javaName, ValueTypes.STRING);
    ArtifactFilter proxy = new ArtifactFilter(attr, iif, name, javaName, required, hidden);
    fields.add(proxy);
    return proxy;
  }

  public FieldBinding addDateField(IssueField iif, String javaName, boolean required, boolean hidden) {
    return addFieldBinding(iif, ValueTypes.DATE, Date.class, javaName, required, hidden, false);
  }

  /**
   * Date attribute handled by a DateFieldHandler; unlike addDateField it takes no hidden flag, and
   * the handler itself is appended to fields.
   */
  public FieldBinding addDateFieldHandler(IssueField iif, String javaName, boolean required) {
    String name = iif.getName();
    Artifact attr = createAttribute(name, javaName, ValueTypes.DATE);
    DateFieldHandler dateHandler = new DateFieldHandler(attr, iif, name, javaName, required);
    fields.add(dateHandler);
    return dateHandler;
  }

  /**
   * createArtifact calls this for each attribute it creates, so the writer holds every attribute
   * of the type.
   */
  public void setAttribute(Artifact attr) {
    fieldHolder.addItem(attr);
  }


  /**
   * Returns the type artifact from the constructor, not one of its attributes.
   */
  public Artifact getAttribute() {
    return rootAttribute;
  }

  /**
   * The type item that the fields belong to (see getAttribute).
   */
  public Artifact getOwner() {
    return getAttribute();
  }

  /**
   * The id of the item on the server, an integer.
   */
  public LinkedFieldDescriptor addIdField(IssueField iif, String javaName, boolean required, boolean hidden) {
    // The cast holds because addIntegerField with an IssueField returns the LinkedFieldDescriptor
    // built in addFieldBinding.
    return (LinkedFieldDescriptor) addIntegerField(iif, javaName, required, hidden);
  }

  /**
   * The key of the item on the server, a text such as "ABC-12".
   */
  public LinkedFieldDescriptor addKeyField(IssueField iif, String javaName, boolean required, boolean hidden) {
    // The cast holds for the same reason as in addIdField, through addStringField.
    return (LinkedFieldDescriptor) addStringField(iif, javaName, required, hidden);
  }

  /**
   * The project reference is always required, has no value type and is labelled 'Project';
   * addIssueRef makes the attribute without listing it, so only the updater lands in fields.
   */
  public ReferenceField addProjectField(AbstractNamedIdItem projTypeNode) {

    String name = IssueField.PROJECT_KEY.getName();
    IssueRefField irf = addIssueRef(name, projTypeNode.getSourceArtifact(), null, true);
    ProjectFieldUpdater fr = new ProjectFieldUpdater(this,
      IssueField.PROJECT_KEY, irf, projTypeNode,
      "Project", name);
    fields.add(fr);
    return fr;
  }

  public ReferenceField addLinkField(IssueField iif, AbstractNamedIdItem fieldType, String javaName, Artifact targetType) {
    // Shorthand with no sort order and custom set to false.
    return addLinkField(iif, fieldType, javaName, targetType, null, false);
  }

  /**
   * Reference attribute pointing into the field type's source artifact, with targetType as the
   * IssueRefField's value type, wrapped in a ConditionalFieldUpdater that is appended to fields.
   */
  public ReferenceField addLinkField(IssueField iif, AbstractNamedIdItem fieldType, String javaName, Artifact targetType, SortOrder sortOrder, boolean custom) {
    String name = iif.getName();
    IssueRefField irf = addIssueRef(name, fieldType.getSourceArtifact(), targetType);
    ConditionalFieldUpdater fr = new ConditionalFieldUpdater(this,
      iif, irf, fieldType, javaName, name, custom, sortOrder);
    fields.add(fr);
    return fr;
  }

  /**
   * A reference whose value is defaultValue until one is set. noneValue is the item that stands
   * for no value; null when the field has none, and then the converter's default is used.
   */
  public ReferenceField createReferenceField(IssueField iif, AbstractNamedIdItem fieldType, String javaName,
    Artifact noneValue, Artifact defaultValue, boolean required)
  {
    String name = iif.getName();
    IssueRefField irf = addIssueRef(name, fieldType.getSourceArtifact(), defaultValue, required);
    // Like addLinkField's fields, it sends the id of its changed value with an upload.
    ReferenceField fr = new ConditionalFieldUpdater(this, iif, irf, fieldType, javaName, name, false, null);
    // noneValue has no constructor parameter, so it is set on the new field directly before the
    // field is listed.
    fr.noneValue = noneValue;
    fields.add(fr);
    return fr;
  }

  /**
   * Like addLinkField, but the reference is wrapped in a plain ReferenceField, with no custom flag
   * or sort order.
   */
  public ReferenceField addReferenceField(IssueField iif, AbstractNamedIdItem fieldType, String javaName, Artifact targetType) {
    String name = iif.getName();
    IssueRefField irf = addIssueRef(name, fieldType.getSourceArtifact(), targetType);
    ReferenceField fr = new ReferenceField(iif, irf, fieldType, javaName, name);
    fields.add(fr);
    return fr;
  }

  /**
   * Example: name 'Due', key 'dueDate' and DATE give TYPE=ATTRIBUTE, NAME='Due', VALUE_TYPE=DATE
   * and JAVA_NAME='dueDate'; createArtifact then adds OWNER and stores the attribute at
   * 'attribute:Due' under the type node. A null key leaves JAVA_NAME out.
   */
  public Artifact createAttribute(String name, String key, TypedKey valueKey) {
    Map props = createAttributeMap(name, valueKey);
    if (key != null)
      props.put(IssueAttributes.JAVA_NAME, key);
    return createArtifact(name, props);
  }

  /**
   * String binding with no Java name; like every plain-name binding, it is not appended to fields.
   */
  public FieldBinding addBinding(String fieldName, boolean required) {
    return addStringBinding(fieldName, (String) null, required);
  }

  public FieldBinding addStringBinding(String fieldName, String key, boolean required) {
    return addStringBinding(fieldName, key, required, false);
  }

  public FieldBinding addTextValueBinding(String fieldName, boolean required) {
    return addTextValueBinding(fieldName, null, required);
  }

  public FieldBinding addTextValueBinding(String fieldName, String key, boolean required) {
    return addTypedField(fieldName, key, ValueTypes.STRING, TextValue.class, required, false);
  }

  public FieldBinding addStringBinding(String fieldName, String key, boolean required, boolean custom) {
    return addTypedField(fieldName, key, ValueTypes.STRING, String.class, required, custom);
  }

  /**
   * Shared by the plain-name bindings: the attribute is created and registered with the writer,
   * but the FieldBinding is only returned, so getAllFields does not include it.
   */
  private FieldBinding addTypedField(String fieldName, String key, TypedKey valueKey, Class type, boolean required, boolean custom) {
    Artifact attribute = createAttribute(fieldName, key, valueKey);
    return new FieldBinding(attribute, type, required, custom);
  }

  /**
   * The integer overloads fill in a null key and custom false, ending in the four-argument form.
   */
  public FieldBinding addIntegerField(String fieldName, boolean required) {
    return addIntegerField(fieldName, null, required);
  }

  public FieldBinding addIntegerField(String fieldName, boolean required, boolean custom) {
    return addIntegerField(fieldName, null, required, custom);
  }

  public FieldBinding addIntegerField(String fieldName, String key, boolean required) {
    return addIntegerField(fieldName, key, required, false);
  }

  public FieldBinding addIntegerField(String fieldName, String key, boolean required, boolean custom) {
    return addTypedField(fieldName, key, ValueTypes.INTEGER, Integer.class, required, custom);
  }

  /**
   * Values are byte arrays, stored with the BYTES value type.
   */
  public FieldBinding addBinaryField(String fieldName, String key, boolean required) {
    return addTypedField(fieldName, key, ValueTypes.BYTES, byte[].class, required, false);
  }

  public FieldBinding addBooleanField(String fieldName, boolean required) {
    return addBooleanField(fieldName, null, required);
  }

  public FieldBinding addBooleanField(String fieldName, String key, boolean required) {
    return addTypedField(fieldName, key, ValueTypes.BOOLEAN, Boolean.class, required, false);
  }

  /**
   * Going through addItem means the duplicate assertion also covers constants; the setter is keyed
   * by the binding's getKey2.
   */
  public FieldChange addConstant(FieldBinding binding, Object value) {
    return addItem(new ConstantFieldSetter(binding.getKey2(), value));
  }

  public FieldBinding addDateAttribute(String fieldName, boolean required) {
    return addDateAttribute(fieldName, null, required);
  }

  public FieldBinding addDateAttribute(String fieldName, String key, boolean required) {
    return addTypedField(fieldName, key, ValueTypes.DATE, Date.class, required, false);
  }

  /**
   * REFERENCE_TYPE here is a TypedKey, not a type artifact, and the binding's Java type is a
   * single Artifact rather than an array.
   */
  public FieldBinding addReferenceAttribute(String fieldName, TypedKey target, boolean nullable, boolean custom) {
    Map props = createAttributeMap(fieldName, ValueTypes.REFERENCE);
    props.put(IssueAttributes.REFERENCE_TYPE, target);
    Artifact art = createArtifact(fieldName, props);
    return new FieldBinding(art, Artifact.class, nullable, custom);
  }

  /**
   * These overloads default required to false and the value type to null.
   */
  public IssueRefField addIssueRef(String name, Artifact type) {
    return addIssueRef(name, type, false);
  }

  public IssueRefField addIssueRef(String name, Artifact type, boolean required) {
    return addIssueRef(name, type, null, required);
  }

  /**
   * Reference targeted by a TypedKey: never required and without a value type.
   */
  public IssueRefField addIssueRef(String name, TypedKey target) {
    Map props = createAttributeMap(name, ValueTypes.REFERENCE);
    props.put(IssueAttributes.REFERENCE_TYPE, target);
    Artifact art = createArtifact(name, props);
    return new IssueRefField(art, null, false);
  }

  public IssueRefField addIssueRef(String name, Artifact type, Artifact valueType) {
    return addIssueRef(name, type, valueType, false);
  }
  /**
   * The referenced type goes into the attribute map as REFERENCE_TYPE. valueType and required live
   * only on the returned IssueRefField, which is not appended to fields.
   */
  public IssueRefField addIssueRef(String name, Artifact type, Artifact valueType, boolean required) {
    Map props = createAttributeMap(name, ValueTypes.REFERENCE);
    props.put(IssueAttributes.REFERENCE_TYPE, type);
    Artifact attr = createArtifact(name, props);
    return new IssueRefField(attr, valueType, required);
  }

  /**
   * Multi-valued reference whose binding holds Artifact arrays; a null key leaves JAVA_NAME unset.
   */
  public FieldBinding addArrayField(String name, String key, Artifact type, boolean required) {
    Map props = createAttributeMap(name, ValueTypes.REFERENCE);
    props.put(IssueAttributes.REFERENCE_TYPE, type);
    if (key != null)
      props.put(IssueAttributes.JAVA_NAME, key);
    Artifact art = createArtifact(name, props);
    return new FieldBinding(art, Artifact[].class, required);
  }

  public FieldBinding addBinding(String fieldName, Artifact type, boolean required) {
    return addArrayField(fieldName, (String) null, type, required);
  }

  public FieldBinding addArrayField(String name, Artifact type) {
    return addArrayField(name, (String) null, type, false);
  }

  /**
   * Array reference targeted by a TypedKey, with no Java name and never required.
   */
  public FieldBinding addArrayField(String name, TypedKey valueType) {
    Map props = createAttributeMap(name, ValueTypes.REFERENCE);
    props.put(IssueAttributes.REFERENCE_TYPE, valueType);
    Artifact art = createArtifact(name, props);
    return new FieldBinding(art, Artifact[].class, false);
  }

  /**
   * Every attribute artifact passes through here; each caller hands in a fresh map from
   * createAttributeMap, which this method extends with OWNER before storing it.
   */
  private Artifact createArtifact(String name, Map props) {
    // The type owns its attributes; the model registry finds a field's results by this owner.
    props.put(IssueAttributes.OWNER, rootAttribute);
    NameNode attributeNode = typeNode.child("attribute:" + name);
    Artifact artifact = store.getOrCreate(attributeNode.getPath(), toTypedKeys(props));
    setAttribute(artifact);
    return artifact;
  }

  public Artifact createSingleton(String name) {
    return createSingleton(name, Collections15.emptyMap());
  }

  /**
   * Singletons are stored at 'singleton:'+name with TYPE set to the type artifact; they get no
   * OWNER and are not registered with the writer.
   */
  public Artifact createSingleton(String name, Map props) {
    String singletonName = singletonName(name);
    Map type = Collections15.hashMap();
    type.put(IssueAttributes.TYPE, getAttribute());
    // putAll runs after TYPE, so a TYPE entry in props replaces the type artifact.
    type.putAll(props);
    return store.getOrCreate(singletonName, toTypedKeys(type));
  }

  /**
   * Only builds the path string; nothing is stored.
   */
  public String singletonName(String name) {
    return typeNode.child("singleton:" + name).getPath();
  }

  private FieldBinding addFieldBinding(IssueField iif, TypedKey valueType, Class valueTypeJava, String javaName, boolean required, boolean custom, boolean multiValue) {
    String name = iif.getName();
    Artifact attrType = createAttribute(name, javaName, valueType);
    FieldBinding binding = new LinkedFieldDescriptor(attrType, iif, valueTypeJava, name, javaName, required, custom, multiValue);
    fields.add(binding);
    return binding;
  }

  /**
   * NAME is left out for a null key, while VALUE_TYPE is always put, even when it is null.
   */
  public static Map createAttributeMap(String key, TypedKey idKey) {
    HashMap map = Collections15.hashMap();
    map.put(IssueAttributes.TYPE, CoreTypes.ATTRIBUTE);
    if (key != null)
      map.put(IssueAttributes.NAME, key);
    map.put(IssueAttributes.VALUE_TYPE, idKey);
    return map;
  }

  /**
   * Wraps the map in an Applier, the form this class passes to store.getOrCreate.
   */
  public static Consumer toTypedKeys(Map props) {
    return new Applier(props);
  }

  /**
   * One-entry map from NODE to the node's path.
   */
  public static Consumer toTypedKeys(NameNode key) {
    return toTypedKeys(Collections.singletonMap(IssueAttributes.NODE, key.getPath()));
  }

  /**
   * Example: 3 collected fields and 2 extras give an array of 5. toArray fills slots 0 to 2 and,
   * per the List contract, nulls slot 3; arraycopy then writes the extras into slots 3 and 4.
   */
  public FieldChange[] getAllFields(FieldChange ... additional) {
    FieldChange[] many = new FieldChange[fields.size() + additional.length];
    fields.toArray(many);
    System.arraycopy(additional, 0, many, fields.size(), additional.length);
    return many;
  }

  public FieldChange addItem(FieldChange item) {
    // The assertion runs only with assertions enabled; otherwise a duplicate is appended.
    assert !fields.contains(item) : item;
    fields.add(item);
    return item;
  }

  /**
   * Inserts at index and shifts later items; index must lie from 0 to the current size.
   */
  public FieldChange addItem(FieldChange item, int index) {
    assert !fields.contains(item) : item;
    fields.add(index, item);
    return item;
  }

  public static FieldBuilder create(ArtifactStore root, NameNode typeNode, String key) {
    return new FieldBuilder(root, typeNode, key, CoreTypes.ID_KEY, false);
  }

  /**
   * Example: {K: 'x', A: null}, with TypedKey K and Artifact A, sets K to 'x' and removes A. A key
   * of any other type trips the assertion, or is skipped when assertions are off.
   */
  public static void applyValues(Map fieldValues, ArtifactSink artifactSink) {
    for (Iterator ii = fieldValues.entrySet().iterator(); ii.hasNext();) {
      Map.Entry entry = (Map.Entry) ii.next();
      Object key = entry.getKey();
      Object value = entry.getValue();
      if (key instanceof TypedKey) {
        if (value != null)
          artifactSink.set((TypedKey) key, value);
        else
          artifactSink.remove((TypedKey) key);
      } else if (key instanceof Artifact) {
        if (value != null)
          artifactSink.set((Artifact) key, value);
        else
          artifactSink.remove((Artifact) key);
      } else {
        assert false : key;
      }
    }
  }
}
