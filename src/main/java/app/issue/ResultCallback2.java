/*
 * Finishes a link request. On success with a selected direction, it records the link type,
 * extracts issue keys from the panel's targets text and hands them to the handler. The completion
 * callback runs in every case, and any exception it throws is logged, not rethrown.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Log;

final class ResultCallback2 implements ComponentVisitor<Boolean> {
  final SelectionModel provider;
  final LinkSource sink;
  final OutboundLinksPanel owner;
  final ActionHandler linker;
  final Runnable onDone;

  ResultCallback2(SelectionModel dir, LinkSource sink, OutboundLinksPanel panel, ActionHandler manager, Runnable callback) {
    provider = dir;
    this.sink = sink;
    owner = panel;
    linker = manager;
    onDone = callback;
  }

  @Override
  public void accept(Boolean success) {
    try {
      LinkDirection linkDir = (LinkDirection)provider.getSelectedItem();
      if(success != null && success.booleanValue() && linkDir != null) {
        IssueFieldContext.setLinkType(sink, linkDir);
        List keys = IssueKeyText.extractKeys(owner.targetsArea);
        // When no keys are extracted nothing is linked, but the link type stays recorded.
        if(keys != null) {
          linker.handle(linkDir, keys);
        }
      }
    } finally {
      try {
        onDone.run();
      } catch(Exception e) {
         Log.error(e);
      }
    }
  }
}
