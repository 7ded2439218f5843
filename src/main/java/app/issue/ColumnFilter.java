package app.issue;

/**
 * The component that HTTP clients report to while they work, registered by the program that runs
 * the connector.
 */
public interface ColumnFilter {
}
