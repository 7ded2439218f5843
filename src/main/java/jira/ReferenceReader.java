package jira;

import app.issue.*;

class ReferenceReader extends ArtifactReader<Integer> {
  final ReferenceFieldBinding context;

  public ReferenceReader(ReferenceFieldBinding context, ItemKey fieldType, AttributeAccessor getter) {
    super(fieldType, getter);
    this.context = context;
  }

  /**
   * Only applyChange is supported; normalize and store always throw.
   */
  @Override
  public Integer normalize(Integer integer) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void store(ArtifactSink sink, Integer key, LocalStore local) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean applyChange(ArtifactSink sink, Integer key, LocalStore local) {
    ResolvedItemKey resolved = local.findByKey((Object) key, (ItemFactory) context.fieldType.getFactory());
    // Must be read before the set below to compare the old and new reference. Returns true only
    // when the stored reference changed.
    ItemKey before = (ItemKey) context.targetGetter.get(sink.getKey());
    context.targetGetter.set(sink, resolved);
    return !FieldUtils.equalsField(before, resolved);
  }
}
