package app.issue;

import javax.swing.JComponent;

/**
 * An entry that an action offers: a kind of item from a source shown in some style and place, or
 * an editor with its title, text and description, the handler that takes its input and its
 * component.
 */
public class ActionItem {
  private final Object type;
  private final ItemSource source;
  private final Object style;
  private final Object site;
  private String title;
  private String text;
  private String description;
  private Object handler;
  private JComponent component;

  protected ActionItem(Object type, ItemSource source, Object style, Object site) {
    this.type = type;
    this.source = source;
    this.style = style;
    this.site = site;
  }

  public static ActionItem create(Object context, String title, String text, String description, Object handler,
    JComponent component)
  {
    ActionItem item = new ActionItem(null, null, null, context);
    item.title = title;
    item.text = text;
    item.description = description;
    item.handler = handler;
    item.component = component;
    return item;
  }
}
