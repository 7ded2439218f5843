package app.issue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * Starts or stops watching the selected issues: the user's watch flag is turned over in the local
 * store, to be uploaded with the issue's other changes, and the issue's session shows it at once.
 * Disabled for an issue that the server does not let the user watch. VoteToggleAction does the
 * same for votes, and shows the new vote count too.
 */
class WatchToggleAction extends BaseIssueAction {
  private final FilterOperator allowed;
  private final FilterOperator users;
  private final FilterOperator me;
  private final FilterOperator count;
  private final CurrentUserResolver userResolver;

  public WatchToggleAction(FilterOperator allowed, FilterOperator users, FilterOperator me, CurrentUserResolver userResolver) {
    this("Watch", IssueIcons.WATCHING_ICON, "Start or stop watching the selected issue", allowed, users, me, null,
      userResolver);
  }

  /**
   * The count is not shown when it is null.
   */
  WatchToggleAction(String name, Icon icon, String description, FilterOperator allowed, FilterOperator users,
    FilterOperator me, FilterOperator count, CurrentUserResolver userResolver)
  {
    super(name, icon);
    setDefaultPresentation(ActionTextKey.DESCRIPTION, description);
    this.allowed = allowed;
    this.users = users;
    this.me = me;
    this.count = count;
    this.userResolver = userResolver;
    watchRole(CreateRequest.KEY);
  }

  /**
   * Selected when the user watches (or has voted for) every selected issue, as toggle reads it.
   */
  protected void updateState(PresentationContext context) {
    boolean on = true;
    for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();) {
      CreateRequest request = (CreateRequest) ii.next();
      IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());
      ActionException.check(!Boolean.FALSE.equals(allowed.getValue(request.getSessionContext())));
      on &= Boolean.TRUE.equals(getField(source).meField.loadValue(request.getItem()));
    }
    context.putPresentationProperty(ActionTextKey.SELECTED, Boolean.valueOf(on));
  }

  protected void execute(ActionContext context) {
    for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();) {
      CreateRequest request = (CreateRequest) ii.next();
      IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());
      UserListField field = getField(source);
      Boolean on = toggle(source, field, request, userResolver);
      me.setValue(request.getSessionContext(), on);
      users.setValue(request.getSessionContext(), field.listField.loadValue(request.getItem()));
      if (count != null)
        count.setValue(request.getSessionContext(), field.countField.loadValue(request.getItem()));
    }
  }

  protected UserListField getField(IssueSource source) {
    return source.getIssueContext().fieldBindings.watchingField;
  }

  /**
   * Turns over the user's flag of the list field in the issue's local version; when the list of
   * users is known and the user resolves, the user is added to or removed from it and the count
   * follows. Returns the new flag.
   */
  private static Boolean toggle(IssueSource source, UserListField field, CreateRequest request, CurrentUserResolver userResolver) {
    Artifact item = request.getItem();
    boolean on = !Boolean.TRUE.equals(field.meField.loadValue(item));
    Artifact[] old = (Artifact[]) field.listField.loadValue(item);
    FieldValue2 user = userResolver.resolve(request);
    Artifact me = user == null ? null : user.getArtifact();
    Factory factory = (Factory) source.getConnection().getComponent(Factory.ROLE);
    IssueSession session = factory.openSession();
    ArtifactSink sink = session.getSink(item, Flags.LOCAL);
    field.meField.setValue(sink, Boolean.valueOf(on));
    if (old != null && me != null) {
      List list = new ArrayList(Arrays.asList(old));
      if (list.contains(me) != on) {
        if (on)
          list.add(me);
        else
          list.remove(me);
        field.listField.setValue(sink, list.toArray(new Artifact[list.size()]));
        field.countField.setValue(sink, Integer.valueOf(list.size()));
      }
    }
    session.commit();
    return Boolean.valueOf(on);
  }
}
