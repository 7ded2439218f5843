package app.issue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;


/**
 * The data flavors that items are dragged and copied under inside the program.
 */
public class Flavors {
  /**
   * A list of items (CreateRequest).
   */
  public static final Flavors CARDS = new Flavors(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Items");

  private final DataFlavor flavor;

  private Flavors(String mimeType, String name) {
    flavor = new DataFlavor(mimeType, name);
  }

  public DataFlavor getFlavor() {
    return flavor;
  }

  /**
   * The transferred data of this flavor, or null when the transferable doesn't offer it.
   */
  public Object read(Transferable t) {
    if (!t.isDataFlavorSupported(flavor))
      return null;
    try {
      return t.getTransferData(flavor);
    } catch (UnsupportedFlavorException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }
}
