package app.issue;

public class OptionDialog {
}
