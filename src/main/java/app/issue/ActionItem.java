package app.issue;

import javax.swing.JComponent;

/**
 * An entry that an action offers, such as a workflow transition, a separator or an editor.
 */
public interface ActionItem {
  /**
   * An editor entry: its title, text and description, the handler that takes its input, and its
   * component.
   */
  static ActionItem create(Object context, String title, String text, String description, Object handler,
    JComponent component)
  {
    return new Editor(context, title, text, description, handler, component);
  }

  class Editor implements ActionItem {
    private final Object context;
    private final String title;
    private final String text;
    private final String description;
    private final Object handler;
    private final JComponent component;

    Editor(Object context, String title, String text, String description, Object handler, JComponent component) {
      this.context = context;
      this.title = title;
      this.text = text;
      this.description = description;
      this.handler = handler;
      this.component = component;
    }

    public Object getContext() {
      return context;
    }

    public String getTitle() {
      return title;
    }

    public String getText() {
      return text;
    }

    public String getDescription() {
      return description;
    }

    public Object getHandler() {
      return handler;
    }

    public JComponent getComponent() {
      return component;
    }
  }
}
