package app.issue;

/**
 * Ends the writes of an item that all of its field processors have applied.
 */
class ArtifactFinisher {
  public static void finish(ArtifactSink sink) {
    sink.complete();
  }
}
