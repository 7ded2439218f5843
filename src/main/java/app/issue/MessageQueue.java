package app.issue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The program's queue of the text that the user types in to find things, such as issue keys: the
 * subscribers, each a parser of such text, are kept while their lifespan lasts.
 */
public class MessageQueue {
  public static final TypedKey KEY = TypedKey.create("messageQueue", MessageQueue.class);

  private final List subscribers = new CopyOnWriteArrayList();

  public void subscribe(Lifespan life, final Object subscriber) {
    if (life.isEnded())
      return;
    subscribers.add(subscriber);
    life.add(new Detach() {
      protected void doDetach() {
        subscribers.remove(subscriber);
      }
    });
  }
}
