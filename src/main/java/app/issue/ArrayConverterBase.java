package app.issue;

public abstract class ArrayConverterBase {
}
