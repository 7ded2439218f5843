package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * The items that any of the constraints lets through.
 */
class OrConstraint extends Constraint {
  OrConstraint(final List constraints) {
    super(new Expression() {
      public boolean matches(ArtifactValue item) {
        for (Iterator ii = constraints.iterator(); ii.hasNext();)
          if (((Constraint) ii.next()).matches(item))
            return true;
        return false;
      }
    });
  }
}
