/*
 * Consumer that applies the held map's values to each artifact it receives, through
 * FieldBuilder.applyValues.
 */
package app.issue;

import java.util.Map;

final class Applier implements Consumer {
  final Map map;

  Applier(Map map) {
    this.map = map;
  }

  public void accept(ArtifactSink artifact) {
    FieldBuilder.applyValues(map, artifact);
  }
}
