/*
 * Persists an IssueRequestParams as a stream of sections: field values, the parameter map,
 * attachments, links and subtasks, an error list, then two three-state flags with tag and label
 * lists. readState must read the sections in exactly the order writeState writes them, since each
 * one is read straight from the shared stream. Each section uses a reusable serializer that is
 * reset before and after use. Null collections are written as empty ones and empty ones are read
 * back as null.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class IssueSnapshot extends StepPersister<IssueRequestParams> {
  private final MapPersistable mapStore = MapPersistable.create(new ElementPersistable(), new ListSerializer());
  private final ListSerializer attachmentStore = new ListSerializer(new IssueStateRecord());
  private final ListSerializer linkStore = new ListSerializer(PairCodec.of(new ElementPersistable(), new ElementPersistable()));
  private final ListSerializer subtaskStore = new ListSerializer(TripleCodec.of(new ElementPersistable(), new ElementPersistable(), new ElementPersistable()));
  private final ListSerializer labelStore = new ListSerializer();
  private final ListSerializer voteStore = new ListSerializer();
  private final ListSerializer watchStore = new ListSerializer();
  /**
   * Null until readState or setState runs; the write and copy methods dereference it, so one of
   * those must come first.
   */
  private IssueRequestParams state = null;

  protected void reset() {
    state = null;
  }

  protected IssueRequestParams getState() {
    return state;
  }

  protected IssueRequestParams copyState() {
    // Returns a clone, so callers can change the result without touching the stored state.
    return state.clone();
  }

  protected void readState(DataInput input) {
    // A fresh object is created before the sections fill its fields.
    state = new IssueRequestParams();
    readId(input);
    readMap(input);
    readAttachments(input);
    readLinks(input);
    readLabels(input);
    readVotes(input);
  }

  protected void writeState(DataOutput output) {
    writeId(output);
    writeMap(output);
    writeAttachments(output);
    writeLinks(output);
    writeLabels(output);
    writeVotes(output);
  }

  @Override
  protected void setState(IssueRequestParams state) {
    // Keeps a clone, so later changes to the caller's object are not seen here.
    this.state = state.clone();
  }

  /**
   * Links and subtasks are two consecutive lists. A read failure only logs a warning and leaves
   * both fields unset by this method.
   */
  private void readLinks(DataInput input) {
    try {
      linkStore.reset();
      subtaskStore.reset();
      linkStore.restore(input);
      subtaskStore.restore(input);
      List links = (List) linkStore.getValue();
      state.pairs = links == null || links.size() == 0 ? null : (List) linkStore.getValue();
      List tuples = (List) subtaskStore.getValue();
      state.tuples = tuples == null || tuples.size() == 0 ? null : (List) subtaskStore.getValue();
      linkStore.reset();
      subtaskStore.reset();
    } catch(IOException e) {
      Log.warn("cannot restore links");
    }
  }

  private void writeLinks(DataOutput output) {
    List pairs = state.pairs;
    if(pairs == null) pairs = Collections15.emptyList();
    List tuples = state.tuples;
    if(tuples == null) tuples = Collections15.emptyList();
    linkStore.setValue(pairs);
    subtaskStore.setValue(tuples);
    linkStore.write(output);
    subtaskStore.write(output);
    linkStore.reset();
    subtaskStore.reset();
  }

  private void writeAttachments(DataOutput output) {
    List atts = state.attachments;
    if(atts == null) atts = Collections15.emptyList();
    attachmentStore.setValue(atts);
    attachmentStore.write(output);
    attachmentStore.reset();
  }

  private void readAttachments(DataInput input) {
    attachmentStore.reset();
    attachmentStore.read(input);
    List atts = (List) attachmentStore.getValue();
    state.attachments = atts == null || atts.size() == 0 ? null : Collections15.arrayList(atts);
    attachmentStore.reset();
  }

  private void writeLabels(DataOutput output) {
    List atts = state.errors;
    if(atts == null) atts = Collections15.emptyList();
    labelStore.setValue(atts);
    labelStore.write(output);
    labelStore.reset();
  }

  private void writeVotes(DataOutput output) {
    // Each flag is written as 0 for null, -1 for true and 1 for false. The secondary flag is
    // written first and is read back first in readVotes.
    DataIo.writeFlag(output, state.secondaryFlag == null ? 0 : state.secondaryFlag ? -1 : 1);
    DataIo.writeFlag(output, state.primaryFlag == null ? 0 : state.primaryFlag ? -1 : 1);

    List tags = state.tags;
    if(tags == null) tags = Collections15.emptyList();
    voteStore.setValue(tags);
    voteStore.write(output);
    voteStore.reset();

    // Labels also go through voteStore, while readVotes reads this list with watchStore; both are
    // built with the no-argument ListSerializer constructor.
    List labels = state.labels;
    if(labels == null) labels = Collections15.emptyList();
    voteStore.setValue(labels);
    voteStore.write(output);
    voteStore.reset();
  }

  /**
   * A stream without this section is treated as an older format: the failure is logged at debug
   * level and errors end up null.
   */
  private void readLabels(DataInput input) {
    labelStore.reset();
    List atts = null;
    try {
      labelStore.restore(input);
      atts = (List) labelStore.getValue();
    } catch(IOException e) {
      Log.debug("old format", e);
    }
    state.errors = atts == null || atts.size() == 0 ? null : Collections15.arrayList(atts);
    labelStore.reset();
  }

  private void readVotes(DataInput input) {
    voteStore.reset();
    watchStore.reset();
    Boolean watch = null;
    Boolean vote = null;
    List tags = null;
    List labels = null;
    try {
      int w = DataIo.readFlag(input);
      // Only -1, 0 and 1 are valid; any other value aborts the section like a read failure.
      if(w < -1 || w > 1) {
        throw new IOException("invalid value for vote status [" + w + "]");
      }
      // flags are written as -1 for true and 1 for false
      vote = w == 0 ? null : w < 0;
      w = DataIo.readFlag(input);
      if(w < -1 || w > 1) {
        throw new IOException("invalid value for watch status [" + w + "]");
      }
      watch = w == 0 ? null : w < 0;
      voteStore.read(input);
      watchStore.read(input);
      tags = (List) voteStore.getValue();
      labels = (List) watchStore.getValue();
    } catch(IOException e) {
      // On any failure the values read so far are kept and the rest stay null.
      Log.debug("can't restore watcher & voter info", e);
    }
    state.secondaryFlag = vote;
    state.primaryFlag = watch;
    state.tags = tags == null || tags.isEmpty() ? null : Collections15.arrayList(tags);
    state.labels = labels == null || labels.isEmpty() ? null : Collections15.arrayList(labels);
    voteStore.reset();
    watchStore.reset();
  }

  private void readMap(DataInput input) {
    mapStore.reset();
    mapStore.read(input);
    Map map = (Map) mapStore.getValue();
    // An empty map is stored as null; otherwise a copy of what was read.
    state.params = map == null || map.size() == 0 ? null : Collections15.hashMap(map);
    mapStore.reset();
  }

  private void writeMap(DataOutput output) {
    Map map = state.params;
    if(map == null) map = Collections15.emptyMap();
    mapStore.setValue(map);
    mapStore.write(output);
    mapStore.reset();
  }

  private void writeId(DataOutput output) {
    SyncUtil.writeFields(output, state.values);
  }


  private void readId(DataInput input) {
    state.values = SyncUtil.readFields(input);
  }

  @Override
  protected Object snapshot() {
    return copyState();
  }

  /**
   * Returns the live state, not a copy, so edits go straight into what writeState will save.
   */
  protected Object getStateForEdit() {
    return getState();
  }
}
