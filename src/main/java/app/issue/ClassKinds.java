package app.issue;

/**
 * What an alias in the class registry stands for.
 */
public enum ClassKinds {
  PROVIDER
}
