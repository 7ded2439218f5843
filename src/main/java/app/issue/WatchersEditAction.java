/*
 * Lets the user rewrite the watcher list of the selected issue through a text dialog. execute
 * loads the current watchers, shows their names as the dialog's starting text, then splits the
 * reply on commas and resolves each name through the user index. If any name is unknown, an error
 * is shown and nothing is written. Otherwise the list, its count and the user's own watching flag
 * are written to the issue's local version in one session, and the view's session values are
 * updated to match. updateState disables the action when watchers may not be seen.
 */
package app.issue;

import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.almworks.util.Collections15;

/**
 * Edits the watchers of the selected issue: the user names are edited as a comma-separated list,
 * and the users that they name become the issue's watchers in the local store, to be uploaded
 * with its other changes. Disabled when the server does not let the user see the watchers.
 */
class WatchersEditAction extends BaseIssueAction {
  private final FilterOperator watchers;
  private final FilterOperator watching;
  private final FilterOperator watchersVisible;
  private final CurrentUserResolver userResolver;
  private final SessionValueSupplier values;
  private final UserIndex users;
  private final FilterOperator itemKey;
  private final String title;

  public WatchersEditAction(FilterOperator watchers, FilterOperator watchingAllowed, FilterOperator watching,
    FilterOperator watchersVisible, CurrentUserResolver userResolver, SessionValueSupplier values, UserIndex users,
    FilterOperator itemKey, String title, Icon icon)
  {
    super("Manage " + title + "\u2026", icon);
    this.watchers = watchers;
    this.watching = watching;
    this.watchersVisible = watchersVisible;
    this.userResolver = userResolver;
    this.values = values;
    this.users = users;
    this.itemKey = itemKey;
    this.title = title;
    watchRole(CreateRequest.KEY);
  }

  protected void updateState(PresentationContext context) {
    CreateRequest request = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
    // Only an exact FALSE disables the action, so a null or TRUE value leaves it enabled.
    ActionException.check(!Boolean.FALSE.equals(values.get(request, watchersVisible)));
  }

  protected void execute(ActionContext context) {
    CreateRequest request = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
    IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());
    UserListField field = source.getIssueContext().fieldBindings.watchingField;
    Artifact[] old = (Artifact[]) field.listField.loadValue(request.getItem());
    StringBuffer names = new StringBuffer();
    // Builds the starting text: for two watchers named a and b it is "a, b", and for a null list
    // it is empty.
    for (int i = 0; old != null && i < old.length; i++)
      names.append(i > 0 ? ", " : "").append(users.getName(old[i]));
    String text = JOptionPane.showInputDialog(context.getComponent(),
      title + " of " + values.get(request, itemKey) + " (user names, separated by commas):", names.toString());
    // Cancel gives null, and nothing is changed then.
    if (text == null)
      return;
    List chosen = Collections15.arrayList();
    StringBuffer unknown = new StringBuffer();
    // Each token is trimmed and blank ones are skipped, so " a,, b " yields a and b; a name
    // repeated in the reply adds its user only once.
    for (StringTokenizer st = new StringTokenizer(text, ","); st.hasMoreTokens();) {
      String name = st.nextToken().trim();
      if (name.length() == 0)
        continue;
      FieldValue2 user = users.findUser(name, source);
      // A name counts as unknown when the index finds no user for it or the user has no artifact.
      if (user == null || user.getArtifact() == null)
        unknown.append(unknown.length() > 0 ? ", " : "").append(name);
      else if (!chosen.contains(user.getArtifact()))
        chosen.add(user.getArtifact());
    }
    // The dialog returns before any write, so one bad name leaves the stored list as it was.
    if (unknown.length() > 0) {
      JOptionPane.showMessageDialog(context.getComponent(), "Unknown users: " + unknown, title, JOptionPane.ERROR_MESSAGE);
      return;
    }
    FieldValue2 me = userResolver.resolve(request);
    // FALSE when the current user does not resolve or is not in the new list.
    Boolean meWatching = Boolean.valueOf(me != null && chosen.contains(me.getArtifact()));
    Artifact[] list = (Artifact[]) chosen.toArray(new Artifact[chosen.size()]);
    Factory factory = (Factory) source.getConnection().getComponent(Factory.ROLE);
    IssueSession session = factory.openSession();
    // The list, its count (the list length) and the own flag go into one local sink and are
    // committed together.
    ArtifactSink sink = session.getSink(request.getItem(), Flags.LOCAL);
    field.listField.setValue(sink, list);
    field.countField.setValue(sink, Integer.valueOf(list.length));
    field.meField.setValue(sink, meWatching);
    session.commit();
    // Set after the commit so the open view shows the new watchers and the own flag at once.
    watchers.setValue(request.getSessionContext(), list);
    watching.setValue(request.getSessionContext(), meWatching);
  }
}
