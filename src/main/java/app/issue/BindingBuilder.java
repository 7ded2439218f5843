package app.issue;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.almworks.util.Collections15;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Binds a user combo box of a form to a field of the shown issue. The combo box offers the special
 * values first, then the values known on the issue's connection, shown as the source converts
 * them; they are loaded when the issue is shown, or, without auto-loading, when the list first
 * opens. The field's value is preselected, or the default when it has none; a choice is stored
 * back, None as the unassigned user and Any as no value.
 */
class BindingBuilder {
  /**
   * A name may be typed as well as chosen.
   */
  public static final int EDITABLE = 1;
  public static final int DEFAULT_OPTIONS = EDITABLE;

  private final UrlComboBox selector;
  private final FilterOperator operator;
  private final IssueValues2 values;
  private final FieldSetSource source;
  private final boolean autoLoading;
  private final List specialValues = Collections15.arrayList();
  private Object defaultValue;
  private ObservableHandle shown;
  private boolean loaded;

  private BindingBuilder(UrlComboBox selector, FilterOperator operator, IssueValues2 values, FieldSetSource source,
    boolean autoLoading)
  {
    this.selector = selector;
    this.operator = operator;
    this.values = values;
    this.source = source;
    this.autoLoading = autoLoading;
  }

  public static BindingBuilder create(UrlComboBox selector, FilterOperator operator, IssueValues2 values,
    FieldSetSource source, boolean autoLoading)
  {
    final BindingBuilder builder = new BindingBuilder(selector, operator, values, source, autoLoading);
    selector.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        builder.store();
      }
    });
    selector.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (!builder.loaded && builder.shown != null)
          builder.load(builder.shown);
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    ViewListener.DEFAULT.attach(selector, new ViewListener<JComponent>() {
      public void attach(Lifespan life, ObservableHandle handle, JComponent c) {
        builder.show(handle);
      }
    });
    return builder;
  }

  public BindingBuilder withOptions(int options) {
    selector.setEditable((options & EDITABLE) != 0);
    return this;
  }

  public BindingBuilder withSpecialValues(Object none, Object any) {
    specialValues.clear();
    specialValues.add(none);
    specialValues.add(any);
    return this;
  }

  public BindingBuilder withDefault(Object value) {
    defaultValue = value;
    return this;
  }

  private void show(ObservableHandle handle) {
    shown = null;
    loaded = false;
    DefaultComboBoxModel model = new DefaultComboBoxModel(specialValues.toArray());
    Object value = operator.getValue(handle);
    Object selected = value != null ? value : defaultValue;
    if (selected != null && model.getIndexOf(selected) < 0)
      model.addElement(selected);
    model.setSelectedItem(selected);
    selector.setModel(model);
    if (autoLoading)
      load(handle);
    shown = handle;
  }

  private void load(ObservableHandle handle) {
    loaded = true;
    DefaultComboBoxModel model = (DefaultComboBoxModel) selector.getModel();
    List known = source.collectList(SelectorBindings.knownValues(handle, values));
    for (int i = 0; i < known.size(); i++)
      if (model.getIndexOf(known.get(i)) < 0)
        model.addElement(known.get(i));
  }

  private void store() {
    ObservableHandle handle = shown;
    if (handle == null)
      return;
    Object chosen = selector.getSelectedItem();
    if (chosen instanceof String)
      chosen = typed(handle, (String) chosen);
    // None is the connection's unassigned user, whom the upload sends as no user; Any is no value
    if (!specialValues.isEmpty() && chosen == specialValues.get(0))
      chosen = unassigned(handle);
    else if (specialValues.contains(chosen))
      chosen = null;
    if (!Util.equals(chosen, operator.getValue(handle)))
      TextBindings.store(handle, operator, chosen);
  }

  /**
   * The user whose name is typed into the box: the listed one whom the name matches, else the
   * connection's user of that name, made locally when its store has none; None for an emptied box,
   * and none when the shown issue has no tracker connection.
   */
  private Object typed(ObservableHandle handle, String name) {
    if (name.trim().length() == 0)
      return specialValues.isEmpty() ? null : specialValues.get(0);
    IssueSource connection = sourceOf(handle);
    if (connection == null)
      return null;
    UserGroupField users = connection.getFieldContext().assigneeGroup;
    if (!loaded)
      load(handle);
    for (int i = 0; i < selector.getItemCount(); i++)
      if (users.getUserTexts().matchesName((FieldValue2) selector.getItemAt(i), name))
        return selector.getItemAt(i);
    FieldValue user = ((UserTextFactory) users.getUserTexts()).createUserText(name.trim(), connection);
    return user == null ? null : users.resolve(user, connection);
  }

  /**
   * The unassigned user of the shown issue's connection; none when it has no tracker connection.
   */
  private static Object unassigned(ObservableHandle handle) {
    IssueSource connection = sourceOf(handle);
    return connection == null ? null : connection.getFieldContext().assigneeGroup.getUnassigned();
  }

  /**
   * The tracker connection of the shown issue, or null.
   */
  private static IssueSource sourceOf(ObservableHandle handle) {
    ConnectionHolder holder = (ConnectionHolder) ConnectionHolder.KEY.getFromHandle(handle);
    Connection connection = holder == null ? null : holder.getConnection();
    return connection instanceof IssueSource ? (IssueSource) connection : null;
  }
}
