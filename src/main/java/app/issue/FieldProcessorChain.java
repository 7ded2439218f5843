/*
 * Reads and writes issue artifacts by running an ordered array of FieldChange processors over an
 * ArtifactSink. initialize first stamps the sink with this chain's source and then runs the
 * processors. applyChanges runs them and finishes the sink only when it ended without errors. A
 * lookup by key tries the optional lookup of predefined artifacts, then the link index in the
 * context's settings, then the inherited binding. The overrides that take Object cast their
 * argument to IssueBuilder or Integer and hand it to the typed methods.
 */
package app.issue;

import java.util.Arrays;
import java.util.List;

public class FieldProcessorChain extends ArtifactReader {
  private final FieldChange[] processors;
  /**
   * Stays null when the three-argument constructor is used, and findValue then skips the
   * predefined lookup.
   */
  private ArtifactLookup specialArtifacts;

  public FieldProcessorChain(LinkedFieldDescriptor linked, FieldChange[] changes, Artifact root) {
    super(root, linked);
    processors = changes;
  }

  /**
   * A chain over items among which the lookup gives the predefined ones by id.
   */
  public FieldProcessorChain(LinkedFieldDescriptor linked, FieldChange[] changes, Artifact root,
    ArtifactLookup specialArtifacts)
  {
    this(linked, changes, root);
    this.specialArtifacts = specialArtifacts;
  }

  public ArtifactValue findValue(Integer key, ContextHolder ctx) {
    // Predefined artifacts take precedence, as in IssueArtifactHandler.
    Artifact special = specialArtifacts != null ? specialArtifacts.findArtifact(key) : null;
    if (special != null)
      return special.getFieldValue().getArtifactValue();
    IssueLookup cache = ctx.getSettings().getLinks();
    // Without an index by this chain's id field, falls back to the inherited createBinding. The
    // super call avoids recursing into the override below.
    if (cache == null || !cache.indexes(getIdField().getKey2()))
      return super.createBinding(key, ctx);
    FieldValue result = cache.find(key);
    // A key missing from the index gives null here; it does not fall back to the inherited
    // binding.
    return result == null ? null : result.getArtifactValue();
  }

  public Integer getIssueId(IssueBuilder request) {
    Integer key = (Integer) request.getValue(IssueField.KEY_ID);
    // Requests must carry KEY_ID; with assertions disabled, a missing id is returned as null.
    assert key != null : request;
    return key;
  }

  public void initialize(ArtifactSink sink, IssueBuilder request, IssueProvider store) {
    // Both entry points call Bootstrap.ensureStarted before they write to the sink.
    Bootstrap.ensureStarted();
    sink.set(IssueAttributes.SOURCE, getSource());
    applyProcessors(sink, request, store);
  }

  public boolean applyChanges(ArtifactSink sink, IssueBuilder request, IssueProvider store) {
    Bootstrap.ensureStarted();
    applyProcessors(sink, request, store);
    // The check runs after every processor has run, so a sink with errors from any of them is left
    // unfinished and false is returned.
    boolean success = !sink.hasErrors();
    if (success)
      ArtifactFinisher.finish(sink);
    return success;
  }

  public static ValueBinding createPair(FieldBinding f1, FieldBinding f2, Artifact source) {
    return new ValueBinding(f1, f2, source);
  }

  private void applyProcessors(ArtifactSink sink, IssueBuilder request, IssueProvider store) {
    for (FieldChange changer : processors) {
      changer.apply(sink, request, store);
    }
  }

  public List getProcessors() {
    // Arrays.asList returns a fixed-size list backed by the processors array.
    return Arrays.asList(processors);
  }

  @Override
  public ArtifactValue createBinding(Object key, ContextHolder ctx) {
    // A key that is not an Integer fails here with ClassCastException.
    return findValue((Integer) key, ctx);
  }

  @Override
  public void initialize(ArtifactSink sink, Object request, IssueProvider store) {
    initialize(sink, (IssueBuilder) request, store);
  }

  @Override
  public Object getKey(Object request) {
    return getIssueId((IssueBuilder) request);
  }

  @Override
  public boolean applyChanges(ArtifactSink sink, Object request, IssueProvider store) {
    return applyChanges(sink, (IssueBuilder) request, store);
  }
}
