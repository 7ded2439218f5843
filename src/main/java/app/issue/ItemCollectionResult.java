package app.issue;

public class ItemCollectionResult {
}
