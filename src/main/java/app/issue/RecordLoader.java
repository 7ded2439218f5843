package app.issue;

import java.util.List;

/**
 * Takes the work log records to show.
 */
interface RecordLoader {
  void load(List records);

  void clear();
}
