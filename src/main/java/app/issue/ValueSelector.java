/*
 * Keeps an observable list made of an all-users entry plus security groups, binds that list to a
 * text area, and tracks the chosen entry. initialize must run first: it loads the groups, stores
 * the all-users value, selects the group named by the stored setting, and starts a
 * SelectionUpdater. A ClearCacheDetach is added to the lifespan.
 */
package app.issue;

import java.util.Iterator;

import org.almworks.util.detach.Lifespan;

public class ValueSelector {
  final ListenerList listeners = new ListenerList();
  final ObservableList values = ObservableList.create();
  private ColumnValue selected;

  public void bind(CommentTextArea area) {
    area.setModel(this.values);
    area.setFilter(Separators.empty());
  }

  public ColumnValue getSelected() {
    ColumnValue value = (ColumnValue) this.values.current();
    // The all-users entry counts as no selection, so callers see null for it.
    return value == this.selected ? null : value;
  }

  public void setSelected(ColumnValue value) {
    if (value == null) {
      // Null falls back to the all-users entry; a value not in the list is ignored.
      value = this.selected;
    }

    if (this.values.indexOf(value) >= 0) {
      this.values.select(value);
    }
  }

  public void initialize(Lifespan lifespan, IssueFieldContext context, LinkSource source, String s, Connection scope) {
    SecurityGroupProvider groups = context.securityGroups;
    ItemCollection groupList = groups.getGroups(lifespan, scope);
    this.selected = groups.getAllUsers();
    this.values.add(lifespan, Observables.wrap(this.selected, this.listeners));
    ColumnValue initial = this.findSelected(source, s, groupList);
    this.values.select(initial);
    this.listen(lifespan, source, s);
    lifespan.add(new ClearCacheDetach(this));
  }

  public void bindSettings(Lifespan lifespan, Connection scope) {
    // Uses the default link source, and the setting key "noSetting" for the stored choice.
    this.initialize(lifespan, ((IssueSource) ActionException.cast(IssueSource.class, scope)).getFieldContext(), LinkSource.DEFAULT, "noSetting", scope);
  }

  private ColumnValue findSelected(LinkSource source, String s, ItemCollection groupList) {
    String s1 = source.getString(s, "");
    this.listeners.update(groupList);
    ColumnValue result = this.selected;
    // An empty or unmatched setting keeps the all-users entry; the first group whose name matches
    // wins.
    if (s1.length() > 0) {
      Iterator iterator = groupList.iterator();

      while (iterator.hasNext()) {
        ColumnValue candidate = (ColumnValue) iterator.next();
        if (s1.equals(candidate.getName())) {
          result = candidate;
          break;
        }
      }
    }

    return result;
  }

  private void listen(Lifespan lifespan, LinkSource source, String s) {
    this.values.add(lifespan, new SelectionUpdater(this, source, s));
  }

  public void bindValues(Lifespan lifespan, Refreshable refreshable) {
    this.values.bind(lifespan, refreshable);
  }
}
