/*
 * Reader that only applies changes: it resolves an integer key to an item through the local
 * provider and writes that item into the sink with the binding's target getter.
 */
package jira;

import org.almworks.util.Util;

import app.issue.*;

class ReferenceReader extends ArtifactReader<Integer> {
  final ReferenceFieldBinding context;

  public ReferenceReader(ReferenceFieldBinding context, Artifact fieldType, AttributeAccessor getter) {
    super(fieldType, getter);
    this.context = context;
  }

  /**
   * Only applyChanges is supported; getKey and initialize always throw.
   */
  @Override
  public Integer getKey(Integer integer) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void initialize(ArtifactSink sink, Integer key, IssueProvider local) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean applyChanges(ArtifactSink sink, Integer key, IssueProvider local) {
    ResolvedItemKey resolved = local.findByKey((Object) key, (ItemFactory) context.fieldType.getFactory());
    Artifact before = (Artifact) context.targetGetter.get(sink.getFieldValue());
    context.targetGetter.set(sink, resolved);
    // Compares the artifact read before the write with the resolved item using Util.equals, so
    // writing the same item again reports false.
    return !Util.equals(before, resolved);
  }
}
