package app.issue;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.almworks.util.Collections15;

/**
 * A row of buttons and labels at the top of a panel, such as a section header or an editor's
 * toolbar.
 */
public class Event extends JPanel {
  /**
   * The handlers that the view of this header runs for each type of its item's events.
   */
  private final Map handlers = Collections15.hashMap();

  public Event() {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    setOpaque(false);
  }

  /**
   * A row for the owner's section; every style draws the plain row.
   */
  public Event(Object owner, PanelStyle style) {
    this();
  }

  public void addSeparator() {
    JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
    separator.setPreferredSize(new Dimension(2, 16));
    add(separator);
  }

  public ActionButton addAction(IssueAction action) {
    ActionButton button = new ActionButton(action);
    add(button);
    return button;
  }

  /**
   * A button for the action registered under the id; disabled when none is.
   */
  public ActionButton addActionById(String id) {
    ActionRegistry registry = (ActionRegistry) ServiceLocator.get(ActionRegistry.class);
    Object action = registry == null ? null : registry.getActions().get(id);
    return addAction(action instanceof IssueAction ? (IssueAction) action : null);
  }

  /**
   * Where the handlers for the events of the type are added.
   */
  public Route forType(final EventType type) {
    return new Route() {
      public void invoke(Handlers handler) {
        synchronized (handlers) {
          List list = (List) handlers.get(type);
          if (list == null)
            handlers.put(type, list = Collections15.arrayList());
          list.add(handler);
        }
      }
    };
  }

  /**
   * The handlers to run for an event of the type, in the order they were added.
   */
  public List getHandlers(EventType type) {
    synchronized (handlers) {
      List list = (List) handlers.get(type);
      return list == null ? Collections15.arrayList() : Collections15.arrayList(list);
    }
  }

  public interface Route {
    void invoke(Handlers handler);
  }
}
