package app.issue;

public class RenderContext {
}
