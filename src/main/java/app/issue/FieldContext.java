package app.issue;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.JTextComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class FieldContext implements WritableProperty, EditableValue {
  private final ConfiguredField field;
  private final ValueSource valueSource;
  private final FieldSetSource fieldSetSource;
  final Refreshable refreshable;
  private final List filters;
  private final List sorters;
  /**
   * Told each time an editor sets the field's value.
   */
  final ChangeNotifier changeNotifier = new ChangeNotifier();
  private ToolbarModel toolbar;

  public FieldContext(ConfiguredField field, ValueSource valueSource, FieldSetSource fieldSetSource,
    Refreshable refreshable, List filters, List sorters)
  {
    this.field = field;
    this.valueSource = valueSource;
    this.fieldSetSource = fieldSetSource;
    this.refreshable = refreshable;
    this.filters = filters;
    this.sorters = sorters;
  }

  public Refreshable getRefreshable() {
    return refreshable;
  }

  /**
   * The value is staged in a new SessionContext and applied to the handle. The refresh follows so
   * that views show the new value.
   */
  public void setValue(Object value) {
    FilterOperator binding = getBinding();
    SessionContext context = new SessionContext();
    binding.setValue(context, value);
    binding.save(valueSource.getHandle(), context);
    refreshable.refresh();
  }

  /**
   * An editor's updater, which copies the field's value into the editor: it runs now and after
   * each change of the values, while the lifespan lasts.
   */
  public void setValue(ChangeHandler updater) {
    valueSource.addListener(updater);
    updater.refresh();
  }

  public void setValue(final GuardedAction updater) {
    setValue(new ChangeHandler() {
      protected void update() {
        updater.stateChanged(null);
      }
    });
  }

  public void setValue(final UpdateTask updater) {
    setValue(new ChangeHandler() {
      protected void update() {
        updater.run();
      }
    });
  }

  /**
   * An editor's text component: each edit in it tells the form, as addComponent.
   */
  public void setValue(JTextComponent component) {
    addComponent(component);
  }

  /**
   * The shown value set to the field's current value in the value source, in the shown style.
   */
  public DisplayValue setValue(DisplayValue shown) {
    return new DisplayValue(getValue(), shown.getStyle());
  }

  public String getSourceName() {
    return field.getLabel();
  }

  public Object getValue() {
    return getBinding().getValue(valueSource.getHandle());
  }

  public FilterOperator getBinding() {
    return field.getRenderer();
  }

  public IssueFieldContext getModel() {
    return field.getSettings();
  }

  public Lifespan getLifespan() {
    return valueSource.getLifespan();
  }

  /**
   * Whether the issue in the value source is not yet on the server; true when it holds no issue.
   */
  public boolean isNew() {
    IssueFields2 fields = (IssueFields2) IssueFields2.KEY.get(valueSource.getHandle());
    return fields == null || fields.getItem().getFieldValue().isNew();
  }

  /**
   * The view and its sort and filter wrappers all live only as long as the value source's
   * lifespan.
   */
  public FieldListModel getFilter(boolean readonly) {
    FieldListModel source = FilterViews.create(valueSource.getLifespan(),
      (IssueSelection) valueSource.getSelection(), getIssueValues(), readonly);
    return applyFilters(source);
  }

  /**
   * The field's options, as in getFilter, with the field's current value picked.
   */
  public ValueModel createModel(boolean readonly) {
    return SelectionModel.create(getLifespan(), getFilter(readonly).getValues(), getValue());
  }

  /**
   * A model of the field's value. A live one follows the field and writes each of its changes to
   * the field, while the lifespan lasts.
   */
  public ValueModel getValueModel(boolean live) {
    final ValueModel model = ValueModel.create(getLifespan(), getValue(), null);
    if (live) {
      valueSource.addListener(new Refreshable() {
        public void refresh() {
          model.setValue(getValue());
        }
      });
      model.addChangeListener(getLifespan(), new Refreshable() {
        public void refresh() {
          if (!Util.equals(model.getValue(), getValue()))
            setValue(model.getValue());
        }
      });
    }
    return model;
  }

  /**
   * Where an editor of the field puts what it edits: the field's value itself, or for an editor of
   * a single value, the one value of the field's list, through the edit target.
   */
  public EditableValue getCollector(boolean single) {
    if (!single)
      return this;
    final EditTarget target = createEditTarget(true);
    final RequestModel values = new RequestModel(getLifespan(), valueSource.getHandle());
    return new EditableValue() {
      public Object getValue() {
        return target.getValue(values);
      }

      public void setValue(Object value) {
        target.setValue(values, (FieldValue2) value);
      }

      public View getEditor() {
        return FieldContext.this.getEditor();
      }
    };
  }

  public UserListEditor createUserEditor(EditorConfig config, FieldModel model) {
    return new UserListEditor(config, model);
  }

  /**
   * The component asks for the focus once it is first shown, so that the field's editor can be
   * typed in at once.
   */
  public void setFocusComponent(final JComponent component) {
    component.addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent event) {
        component.removeAncestorListener(this);
        component.requestFocusInWindow();
      }

      public void ancestorRemoved(AncestorEvent event) {
      }

      public void ancestorMoved(AncestorEvent event) {
      }
    });
  }

  /**
   * The actions offered on the field's editor; made on the first call that asks to create them,
   * null before.
   */
  public ToolbarModel getToolbar(boolean create) {
    if (toolbar == null && create)
      toolbar = new ToolbarModel();
    return toolbar;
  }

  /**
   * Sorting is applied before filtering. A null sorter or filter list skips that step.
   */
  public FieldListModel applyFilters(FieldListModel source) {
    Lifespan lifespan = valueSource.getLifespan();
    if (sorters != null)
      source = ModelFilters.sorted(lifespan, source, sorters);
    if (filters != null)
      source = ModelFilters.filtered(lifespan, source, filters);
    return source;
  }

  /**
   * The field content must be an IssueValues2. Anything else fails the assertion or the cast.
   */
  private IssueValues2 getIssueValues() {
    FieldContent content = field.getCachedDescriptor();
    assert content instanceof IssueValues2 : content + " " + field;
    return (IssueValues2) content;
  }

  /**
   * The panel is attached to the lifespan before the editor is bound to it.
   */
  public void attachEditor(CommentTextArea comp, final EditorPanel panel, boolean editable) {
    panel.attach(comp, getLifespan());
    addEditor(panel, editable, comp);
  }

  private void addEditor(EditorPanel panel, boolean editable, CommentTextArea component) {
    ModelMutator editor = createEditor();
    EditTarget access = createEditTarget(editable);
    EditorBinder.bind(valueSource, component, access, editor, false, panel);
  }

  /**
   * The editor of the field in the given version of the forms; a VIEW editor shows the value
   * without editing it.
   */
  public FieldView createEditor(Version version, EditorKind kind) {
    return new FieldView();
  }

  /**
   * Shows the selector's items in the drop-down; when editable, the item chosen there becomes the
   * field's value, the null item none.
   */
  public void attach(CommentTextArea comp, final ItemSelector selector, boolean editable) {
    comp.setModel(selector.getModel());
    comp.setRenderer(selector.getRenderer());
    comp.setEnabled(editable);
    if (editable)
      selector.getModel().addChangeListener(getLifespan(), new Refreshable() {
        public void refresh() {
          Object chosen = selector.getChosen();
          if (!Util.equals(chosen, getValue()))
            setValue(chosen);
        }
      });
  }

  public ModelMutator createEditor() {
    return new ModelMutator(getFieldContext());
  }

  public EditTarget createEditTarget(boolean editable) {
    return new IssueFieldAccessor(this, editable);
  }

  public FieldValue2 getFieldContext() {
    return getIssueValues().getEmptyValue();
  }

  /**
   * Adds the refreshable to the value source. The refreshable field of this context is left
   * unchanged.
   */
  public void setRefreshable(Refreshable refreshable) {
    valueSource.addRefreshable(refreshable);
  }

  /**
   * The editors of the field are brought up to date through the context's refreshable.
   */
  public View getEditor() {
    return new View() {
      public void update() {
        refreshable.refresh();
      }
    };
  }

  public IssueFieldSet getViewport() {
    return field.getSettings().getFieldSet();
  }

  public ValueSource getFieldCache() {
    return valueSource;
  }

  public HeaderPanel createHeader(FieldLabel fieldName, FieldRenderer renderer) {
    HeaderPanel panel = new HeaderPanel();
    panel.setCompact(true);
    panel.setOpaque(false);
    panel.setGap(3);
    panel.setValueContext(FieldValue2.DEFAULT);
    HeaderBinder.bindRenderer(panel, getFieldContext(), renderer);
    HeaderBinder.bindValue(panel, getFieldCache(), getBinding());
    panel.setLabel(fieldName);
    return panel;
  }

  /**
   * Registers the refreshable as both a listener and a change listener, and both end with the
   * lifespan.
   */
  public void bindTo(final ListenableModel component) {
    component.addListener(getLifespan(), refreshable);
    component.addChangeListener(getLifespan(), refreshable);
  }

  public void bindView(final FieldListModel view) {
    view.addChangeListener(getLifespan(), refreshable);
  }

  /**
   * The text listener is added to the lifespan, so it is removed when the lifespan ends.
   */
  public void addComponent(final JTextComponent component) {
    Lifespan lifespan = getLifespan();
    lifespan.add(ComponentUtils.listenText(component, refreshable));
  }

  public void bindPanel(final FieldPanel panel) {
    panel.addChangeListener(getLifespan(), refreshable);
  }

  /**
   * True when either filters or sorters are configured.
   */
  public boolean hasFilters() {
    return filters != null || sorters != null;
  }

  public EditorPanel createPanel(FieldListModel fieldView) {
    EditorPanel panel = new EditorPanel();
    panel.setCompact(true);
    panel.setValueContext(FieldValue2.DEFAULT);
    panel.setModel(fieldView, getFieldMetaKey());
    panel.setRenderer(Renderers.textRenderer("None"));
    // The panel's detach is tied to the lifespan, so the panel is released along with this
    // context.
    getLifespan().add(panel.getDetach());
    return panel;
  }

  public String getFieldMetaKey() {
    return String.valueOf(getIssueValues().getMetaKey());
  }

  public String getName() {
    return field.getName();
  }
}
