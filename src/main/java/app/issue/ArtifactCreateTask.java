/*
 * In a new session, gets or creates the artifact at the params path with its typed keys, writes
 * the values map into it and commits. It then stores the resulting field value in result[0], and
 * only after that notifies the optional callback.
 */
package app.issue;

import java.util.Map;

class ArtifactCreateTask implements Task {
  final CommitCallback callback;
  final Factory context;
  final Map values;
  final NameNode params;
  final CustomFieldManager owner;
  final Artifact[] result;

  ArtifactCreateTask(CustomFieldManager owner, Factory context, NameNode params, Map values, Artifact[] result, CommitCallback callback) {
    this.owner = owner;
    this.context = context;
    this.params = params;
    this.values = values;
    this.result = result;
    this.callback = callback;
  }

  public void execute() {
    IssueSession sink = context.openSession();
    ArtifactSink future = sink.getSink(context.getOrCreate(params.getPath(), FieldBuilder.toTypedKeys(params)));
    FieldBuilder.applyValues(values, future);
    sink.commit();
    result[0] = future.getFieldValue();
    if (callback != null)
      callback.committed(sink);
  }
}
