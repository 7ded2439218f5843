package app.issue;

public abstract class ArtifactReader<T> {
}
