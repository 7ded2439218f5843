/*
 * Fills a sink with fixed values for a parent/sub-task link: the registry's type key as
 * CONNECTION, "Parent Task" as the inward name, "Sub-Tasks" as the outward name and the constant
 * id -100.
 */
package app.issue;

final class SubtaskFieldsFiller implements Consumer {
  final LinkTypeRegistry parent;

  SubtaskFieldsFiller(LinkTypeRegistry server) {
    this.parent = server;
  }

  public void accept(ArtifactSink sink) {
    sink.set(IssueAttributes.CONNECTION, parent.getTypeKey());
    parent.getInwardAccessor().setValue(sink, "Parent Task");
    parent.getOutwardAccessor().setValue(sink, "Sub-Tasks");
    parent.getIdAccessor().setValue(sink, Integer.valueOf(-100));
  }
}
