package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The ids of options as text, in their order.
 */
public class OptionIdConvertor {
  public static final OptionIdConvertor INSTANCE = new OptionIdConvertor();

  public List collectList(List options) {
    List ids = Collections15.arrayList();
    for (Object option : options)
      ids.add(String.valueOf(((NamedOption) option).getId()));
    return ids;
  }
}
