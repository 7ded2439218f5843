package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Keeps a selector in step with its binding.
 */
class BindingSupport {
  /**
   * The selector can be used only while the binding is enabled.
   */
  public static void connect(Lifespan life, SelectorBinding binding, CommentTextArea selector) {
    if (!life.isEnded())
      selector.setEnabled(binding.isEnabled());
  }
}
