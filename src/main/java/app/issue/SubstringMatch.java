package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Util;

/**
 * Text conditions: the items whose text under a field holds one of the given strings.
 */
public class SubstringMatch {
  private SubstringMatch() {
  }

  /**
   * Case is ignored; an item without text under the field does not match.
   */
  public static Expression create(final Artifact field, final List strings) {
    return new Expression() {
      public boolean matches(ArtifactValue item) {
        Object text = item.get(field);
        if (text == null)
          return false;
        String lower = Util.lower(text.toString());
        for (Iterator ii = strings.iterator(); ii.hasNext();) {
          Object string = ii.next();
          if (string != null && lower.indexOf(Util.lower(string.toString())) >= 0)
            return true;
        }
        return false;
      }
    };
  }
}
