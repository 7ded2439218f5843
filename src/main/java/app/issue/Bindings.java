package app.issue;

public class Bindings {
}
