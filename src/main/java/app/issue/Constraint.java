package app.issue;

public class Constraint {
}
