/*
 * Marks an operation as still working, succeeded or failed.
 */
package app.issue;

public enum OperationStatus {
  WORKING,
  SUCCESS,
  FAILURE;
}
