package app.issue;

public class ChangeSet2 {
}
