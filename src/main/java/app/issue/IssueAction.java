package app.issue;

import java.util.List;
import java.util.Map;

/**
 * An action of the program as its windows, menus and toolbars use it: its default presentation,
 * the sources whose changes call for another update, the update of its presentation, and its run.
 */
public interface IssueAction {
  Map getDefaultPresentation();

  List getUpdateSources();

  void update(PresentationContext context);

  void perform(ActionContext context);
}
