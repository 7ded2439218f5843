package app.issue;

public class PresentationContext {
}
