/*
 * Binds a comment text area's selector to a request's field. install builds the binding over a
 * DefaultFieldModel and hands it to ViewBinder. attach creates a RequestModel, registers it with
 * the model and binds the selector. It then connects an updater that pushes request changes into
 * the binding and an applier that writes selector changes back.
 */
package app.issue;

import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class IssueFieldBinding implements ViewListener<CommentTextArea>, ConfigurableBinding {
  private final SelectorBinding binding = new SelectorBinding();

  private final DefaultFieldModel model;
  private final JComponent component;

  public IssueFieldBinding(DefaultFieldModel model, JComponent component) {
    this.model = model;
    this.component = component;

    binding.setConverter(ValueConverters.standard());

    binding.setSource(this.model.getSource());
    binding.setEnabled(true);
  }

  @Override
  public void attach(Lifespan life, ObservableHandle key, CommentTextArea ui) {
    IssueFieldSet intrinsic = IssueFieldSet.forRequest(key);
    // Without a field set, the component and the UI are disabled, the display mode becomes
    // UNAVAILABLE, and nothing is bound or listened to.
    if (intrinsic == null) {
      component.setEnabled(false);
      ui.setEnabled(false);
      ui.setDisplayMode(DisplayMode.UNAVAILABLE);
      return;
    }
    RequestModel requestReader = new RequestModel(life, key);
    model.register(requestReader, this);
    ComponentBinding use = binding.bind(ui, life);
    ValueListener keyHolder = new LinkTypeUpdater(this, key, intrinsic, use, ui, requestReader);
    requestReader.addListener(keyHolder);
    BindingSupport.connect(life, binding, ui);
    // The applier takes the updater's key, so the updater must already exist and be registered
    // with the request reader.
    use.addChangeListener(requestReader.getModifiable(), new LinkTypeApplier(this, keyHolder.getKey(), requestReader, intrinsic, use));
  }

  @Override
  public void configure(UpdatableView updatable, LinkSource source) {
    binding.configure(updatable, source);
  }

  void updateValue(final FieldValue2 newValue, ComponentBinding use) {
    final FieldValue2 value = (FieldValue2) BindingValues.get(use);
    // Equal values are skipped so the selector is not reset needlessly. The new value is also
    // stored on the binding, so the next comparison sees it.
    if (!Util.equals(newValue, value)) {
      binding.setValue(newValue);
      BindingValues.put(use, newValue);
    }
  }

  /**
   * The values that the selectors bound from now on offer.
   */
  void setOptions(List options) {
    binding.setOptions(options);
  }

  public static void install(CommentTextArea ui, IssueValues2 issueModel, FieldSetSource fieldSets, JComponent component) {
    IssueFieldBinding comment = new IssueFieldBinding(new DefaultFieldModel(fieldSets, issueModel, null), component);
    ViewBinder.bind(ui, comment);
  }
}
