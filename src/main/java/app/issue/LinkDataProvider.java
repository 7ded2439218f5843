package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

/**
 * Gives the actions run in a link dialog the dialog's settings and the flag that asks for the
 * issue to be loaded again once the links are made.
 */
class LinkDataProvider implements DataProvider {
  static final TypedKey SETTINGS = TypedKey.create("linkDialogSettings");
  static final TypedKey RELOAD_FLAG = TypedKey.create("linkDialogReload");

  private final LinkSource settings;
  private final BooleanHolder reload;

  private LinkDataProvider(LinkSource settings, BooleanHolder reload) {
    this.settings = settings;
    this.reload = reload;
  }

  public static DataProvider create(LinkSource settings, BooleanHolder reload) {
    return new LinkDataProvider(settings, reload);
  }

  public List getItems(TypedKey key) {
    if (key == SETTINGS)
      return Collections.singletonList(settings);
    if (key == RELOAD_FLAG)
      return Collections.singletonList(reload);
    return null;
  }

  public boolean supports(TypedKey key) {
    return key == SETTINGS || key == RELOAD_FLAG;
  }

  /**
   * The values never change while the dialog is open, so there is nothing to tell.
   */
  public void attach(Lifespan life, TypedKey key, Refreshable callback) {
  }

  public JComponent getComponent(TypedKey key) {
    return null;
  }

  public Collection getKeys() {
    return Arrays.asList(SETTINGS, RELOAD_FLAG);
  }
}
