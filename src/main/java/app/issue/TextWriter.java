package app.issue;

public class TextWriter {
}
