/*
 * Groups the settings keys used for icons: ICON_ALIAS and FIELD_KEY reuse existing common keys,
 * while ICON_URL_KEY and a List-typed ONLY_IN_PROJECTS_KEY are registered here.
 */
package app.issue;

import java.util.List;

public class IconPreferenceKeys extends DefaultFilterSettings {
  public static final RegisteredKey ICON_ALIAS = CommonFieldKeys.descriptionKey;
  public static final RegisteredKey ICON_URL_KEY = RegisteredKey.create("ICON_URL");
  public static final RegisteredKey ONLY_IN_PROJECTS_KEY =
    RegisteredKey.create("ONLY_IN_PROJECTS", List.class);
  public static final RegisteredKey FIELD_KEY = CommonFieldKeys.implicitOrderKey;
}
