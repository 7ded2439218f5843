package app.issue;

public class ComponentContext {
}
