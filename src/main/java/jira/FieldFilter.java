package jira;

import app.issue.*;

/**
 * Picks out the custom field that an operator stands for in an issue's values: the field, or null
 * when it is not one that the filter looks for.
 */
interface FieldFilter {
  ConfiguredField filter(FilterOperator operator, ObservableHandle handle);
}
