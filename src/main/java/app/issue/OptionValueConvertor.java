/*
 * Maps options to their names in the same order; each element must be a NamedOption or the cast
 * fails.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The names of options, in their order.
 */
public class OptionValueConvertor {
  public static final OptionValueConvertor INSTANCE = new OptionValueConvertor();

  public List collectList(List options) {
    List names = Collections15.arrayList();
    for (Object option : options)
      names.add(((NamedOption) option).getName());
    return names;
  }
}
