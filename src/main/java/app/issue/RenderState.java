package app.issue;

import java.text.DateFormat;
import java.util.Date;

/**
 * The state of one HTML rendering: the format of its dates and the lines written so far.
 */
class RenderState {
  private final DateFormat dateFormat;
  private int lines;

  RenderState(DateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }

  String formatDate(Date date) {
    return dateFormat.format(date);
  }

  /**
   * The number of lines written before this one.
   */
  int nextLine() {
    return lines++;
  }
}
