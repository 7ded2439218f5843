package app.issue;

/**
 * Stand-in for the host program's registry of the issue tables that its windows show, which each
 * connection's sync manager is handed; this back end has one table, which LoaderFactories holds.
 */
public class SourceRegistry {
}
