/*
 * Converts between artifact keys (name, artifact, index) and artifact values through the lookup
 * field given at construction, tied to one source artifact. resolveKey builds a new value from a
 * key, and readValue reads a key back out of a value. normalizeKey and writeKey pass names through
 * the lookup's normalizeName. The Object-typed interface methods cast to ArtifactKey and delegate
 * to these.
 */
package app.issue;

import org.almworks.util.Log;

class IssueKeyResolver implements IssueValueProvider {
  private final Artifact source;
  final AbstractLookupField lookup;

  public IssueKeyResolver(AbstractLookupField lookup, Artifact source) {
    this.lookup = lookup;
    this.source = source;
  }

  /**
   * Only the key's artifact and normalized name go into the value created from the context; its
   * index is not written.
   */
  public ArtifactValue resolveKey(ArtifactKey key, ContextHolder context) {
    MutableArtifactValue modifiable = context.createValue();
    modifiable.setArtifact(getSource(), true);
    lookup.abvFunction.setValue(modifiable, key.getArtifact());
    return modifiable.setValues(modifiable.getValues().with(lookup.nameFunction.getKey2(),
      lookup.normalizeName(key.getName()), false));
  }

  @Override
  public Artifact getSource() {
    return source;
  }

  /**
   * A missing name or artifact gives null rather than a partial key; the id is taken whatever
   * value it has.
   */
  @Override
  public ArtifactKey readValue(ArtifactValue value) {
    String name = lookup.getName(value);
    Artifact key = lookup.lookupValue(value);
    int id = lookup.getId(value);
    if (name == null || key == null)
      return null;
    else
      return new ArtifactKey(name, key, id);
  }

  /**
   * A null key is logged and returned as null, and a key with a null name comes back unchanged.
   */
  public ArtifactKey normalizeKey(ArtifactKey key) {
    if (key == null) {
      Log.warn("POS#gAI returns null");
      return key;
    }
    String name = key.getName();
    if (name == null)
      return key;
    String ret = lookup.normalizeName(name);
    // When normalization changes nothing, the same key instance is returned; otherwise a new key
    // keeps the original artifact and index.
    if (ret == name || ret.equals(name))
      return key;
    else
      return new ArtifactKey(ret, key.getArtifact(), key.getIndex());
  }

  /**
   * The result of accepts is dropped here; storeFieldsObject is the path that returns it.
   */
  public void writeKey(ArtifactSink result, ArtifactKey v, IssueProvider updates) {
    lookup.nameFunction.setValue(result, lookup.normalizeName(v.getName()));
    lookup.abvFunction.setValue(result, v.getArtifact());
    accepts(result, v, updates);
  }

  public boolean accepts(ArtifactSink result, ArtifactKey key, IssueProvider provider) {
    return lookup.accepts(result, key, provider);
  }

  @Override
  public void writeValue(ArtifactSink artifact, Object value, IssueProvider updates) {
    writeKey(artifact, (ArtifactKey) value, updates);
  }

  @Override
  public Object normalizeObject(Object key) {
    return normalizeKey((ArtifactKey) key);
  }

  @Override
  public ArtifactValue createBinding(Object key, ContextHolder contextHolder) {
    return resolveKey((ArtifactKey) key, contextHolder);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink result, Object entry, IssueProvider provider) {
    return accepts(result, (ArtifactKey) entry, provider);
  }
}
