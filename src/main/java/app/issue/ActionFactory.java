package app.issue;

import java.util.List;

import javax.swing.Icon;

import org.almworks.util.Collections15;

/**
 * Makes actions from their parts.
 */
public class ActionFactory {
  /**
   * An action that creates an item from the selected request: the validator decides whether it
   * is enabled and prepares the new item with the delegate that saves it.
   */
  public static IssueAction create(String name, String description, Icon icon, final CreationValidator validator) {
    BaseIssueAction action = new BaseIssueAction(name, icon) {
      protected void updateState(PresentationContext context) {
        validator.validate(context);
      }

      protected void execute(ActionContext context) {
        ComponentPair pair = validator.getPair(context);
        ComponentPair prepared = validator.prepare(pair, LinkSource.DEFAULT);
        // Without a record to create nothing opens.
        ActionException.check(prepared != null);
        new CreationForm(context, (CreateRequest) pair.getFirst(), (FieldValue) prepared.getFirst(),
          (ViewCallback) prepared.getSecond()).show();
      }
    };
    action.setDefaultPresentation(ActionTextKey.DESCRIPTION, description);
    return action;
  }

  /**
   * The actions of the specs, in order, as one group.
   */
  public static List createGroup(ActionSpec[] specs) {
    List group = Collections15.arrayList();
    for (int i = 0; i < specs.length; i++)
      group.addAll(specs[i].getActions());
    return group;
  }
}
