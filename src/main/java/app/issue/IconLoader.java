package app.issue;

import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Gives the icons that the server names by URL. Each URL is loaded once, in the background; its
 * icon is empty until the image has come. Registered under ROLE.
 */
public class IconLoader {
  public static final TypedKey ROLE = TypedKey.create("iconLoader", IconLoader.class);

  private final Map icons = Collections15.hashMap();

  public synchronized Icon loadIcon(String url, BackgroundExecutor executor, ClientFactory requester)
    throws MalformedURLException, InterruptedException
  {
    final URL location = new URL(url);
    ImageIcon icon = (ImageIcon) icons.get(url);
    if (icon == null) {
      final ImageIcon loading = new ImageIcon();
      icons.put(url, loading);
      executor.execute(new Runnable() {
        public void run() {
          loading.setImage(Toolkit.getDefaultToolkit().createImage(location));
        }
      });
      icon = loading;
    }
    return icon;
  }
}
