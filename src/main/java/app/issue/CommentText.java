package app.issue;

public class CommentText {
}
