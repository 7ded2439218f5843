package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Binds drop-down selectors to one field: each selector offers the binding's options, shown as the
 * converter gives them, and shows the value that the binding is given last.
 */
class SelectorBinding {
  private final List bindings = Collections15.arrayList();
  private FieldSetSource converter = FieldSetSource.getDefault();
  private ValueSource source = ValueSource.EMPTY;
  private boolean enabled;
  private List options = Collections15.emptyList();
  private UpdatableView view;
  private LinkSource settings;
  private FieldValue2 lastValue;

  public void setConverter(FieldSetSource converter) {
    this.converter = converter;
  }

  public void setSource(ValueSource source) {
    this.source = source;
  }

  public ValueSource getSource() {
    return source;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * The values that the selectors bound later offer.
   */
  public void setOptions(List options) {
    this.options = converter.collectList(options);
  }

  /**
   * The view that the binding brings up to date, and the settings that it reads.
   */
  public void configure(UpdatableView view, LinkSource settings) {
    this.view = view;
    this.settings = settings;
  }

  public LinkSource getSettings() {
    return settings;
  }

  public ComponentBinding bind(CommentTextArea selector, Lifespan life) {
    selector.setModel(SelectionModel.create(life, options, (Object) null));
    final ComponentBinding binding = new ComponentBinding(selector, life);
    FieldValue2 last;
    synchronized (bindings) {
      bindings.add(binding);
      last = lastValue;
    }
    if (last != null)
      binding.setValue(last);
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (bindings) {
          bindings.remove(binding);
        }
      }
    });
    return binding;
  }

  /**
   * Every bound selector shows the value.
   */
  public void setValue(FieldValue2 value) {
    List current;
    synchronized (bindings) {
      current = Collections15.arrayList(bindings);
      lastValue = value;
    }
    for (Iterator ii = current.iterator(); ii.hasNext();)
      ((ComponentBinding) ii.next()).setValue(value);
  }
}
