package jira;

import app.issue.*;

/**
 * A condition on a field value: TRUE when the value meets it.
 */
interface ValueCondition {
  Boolean matches(FieldValue2 value);
}
