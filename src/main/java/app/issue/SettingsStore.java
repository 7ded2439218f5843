package app.issue;

import java.util.Date;

import org.almworks.util.detach.Lifespan;

/**
 * A date kept under a key of a Storage, such as the time of the last refresh. A bound model starts
 * with the stored date, and each later change of it is stored.
 */
public class SettingsStore {
  private final Storage storage;
  private final String key;

  public SettingsStore(Storage storage, String key) {
    this.storage = storage;
    this.key = key;
  }

  /**
   * Stores the persister's value under the key.
   */
  public static void write(Storage storage, String key, StepPersister persister) {
    Persistence.save(storage, key, persister);
  }

  public void bind(final ValueModel model) {
    long stored = Persistence.readLong(storage, key, 0L);
    if (stored > 0)
      model.setValue(new Date(stored));
    model.addChangeListener(Lifespan.FOREVER, new Refreshable() {
      public void refresh() {
        Date date = (Date) model.getValue();
        Persistence.writeLong(storage, key, date == null ? 0L : date.getTime());
      }
    });
  }
}
