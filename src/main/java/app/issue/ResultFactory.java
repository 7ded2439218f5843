package app.issue;

import java.util.List;

/**
 * Makes the filter of the issues whose field holds one of the values.
 */
class ResultFactory {
  /**
   * No values let every issue through.
   */
  static FilterResult create(Artifact field, List values) {
    return new AbstractFunction().evaluate(values, field);
  }
}
