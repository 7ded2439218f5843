package app.issue;

/**
 * An entry of the model registry: what one field or query offers to searches and lists.
 */
public interface RegistryEntry extends FieldContent {
}
