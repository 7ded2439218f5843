package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;

/**
 * Live views of a list in an order.
 */
final class SubscriptionFactory {
  private SubscriptionFactory() {
  }

  /**
   * The items of the list sorted by the order; listeners hear of each change of the list until they
   * or life are detached.
   */
  static Subscription create(final DetachComposite life, final ObservableList list, final Comparator order) {
    return new Subscription() {
      public List getCurrent() {
        List items = Collections15.arrayList(list.getItems());
        Collections.sort(items, order);
        return items;
      }

      public List subRange(int from, int to) {
        return Collections15.arrayList(getCurrent().subList(from, to));
      }

      public Detach addListener(final RangeListenerBase listener) {
        DetachComposite listening = new DetachComposite();
        life.add(listening);
        list.add(listening, new Runnable() {
          public void run() {
            listener.onRangeChanged(0, list.getSize());
          }
        });
        return listening;
      }

      public void setState(ModelState state) {
        state.setItems(getCurrent());
      }
    };
  }
}
