package app.issue;

public class OptionItem {
}
