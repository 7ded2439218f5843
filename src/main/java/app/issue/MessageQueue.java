package app.issue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.almworks.util.Collections15;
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

  /**
   * Hands the text to the subscribers: what those that take it make of it (a Parser2's
   * ParseResult, a SearchParser's ParsedQuery).
   */
  public List parse(String text) {
    List results = Collections15.arrayList();
    for (Object subscriber : subscribers) {
      Object result = subscriber instanceof Parser2 ? ((Parser2) subscriber).parse(text)
        : subscriber instanceof SearchParser ? ((SearchParser) subscriber).parse(text) : null;
      if (result != null)
        results.add(result);
    }
    return results;
  }
}
