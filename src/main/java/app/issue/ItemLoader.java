package app.issue;

/**
 * The loading of an item's data into the local store: ready once the item's data is loaded.
 */
public class ItemLoader {
  private final FieldValue item;

  public ItemLoader(FieldValue item) {
    this.item = item;
  }

  /**
   * A check made from an interrupted thread ends with InterruptedException, so a cancelled
   * download goes no further.
   */
  public boolean isReady() throws InterruptedException {
    if (Thread.interrupted())
      throw new InterruptedException();
    return item.isLoaded();
  }
}
