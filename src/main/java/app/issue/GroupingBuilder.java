package app.issue;

import java.util.Collection;

/**
 * Parsed search text that is shown as sections of the navigation tree nodes it is run on.
 */
public interface GroupingBuilder extends ParsedQuery {
  SectionProvider build(Collection groupNodes);
}
