/*
 * Matches two worklogs when the second is by the given author, their starts are less than a minute
 * apart and their times spent differ by under sixty seconds.
 */
package app.issue;

import java.util.Date;

class NearlyEqualComparator extends RecordMatcher {
  final WorklogManager manager;
  final Artifact author;

  NearlyEqualComparator(WorklogManager manager, Artifact author) {
    this.manager = manager;
    this.author = author;
  }

  @Override
  public boolean matches(ArtifactValue issue1, ArtifactValue issue2) {
    if (!FieldUtils.equal((Artifact) manager.authorField.getValue(issue2), author))
      return false;
    Date start1 = (Date) manager.startDateField.getValue(issue1);
    Date start2 = (Date) manager.startDateField.getValue(issue2);
    // A missing start or time spent means no match. Starts 30 s apart with 3600 and 3630 seconds
    // spent match; starts 60 s apart do not.
    if (start1 != null && start2 != null) {
      long dist = Math.abs(start1.getTime() - start2.getTime());
      if (dist >= 60000)
        return false;
      Integer spent1 = (Integer) manager.timeSpentSecondsField.getValue(issue1);
      Integer spent2 = (Integer) manager.timeSpentSecondsField.getValue(issue2);
      if (spent1 != null && spent2 != null) {
        int sdist = Math.abs(spent1.intValue() - spent2.intValue());
        return sdist < 60;
      }
    }
    return false;
  }
}
