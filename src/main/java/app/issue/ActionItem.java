package app.issue;

public class ActionItem {
}
