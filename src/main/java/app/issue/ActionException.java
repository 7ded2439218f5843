package app.issue;

public class ActionException extends Exception {
}
