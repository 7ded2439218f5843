package app.issue;

public abstract class CopyOperation {
}
