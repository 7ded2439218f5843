/*
 * Accepts only comment data that reports itself as new.
 */
package app.issue;

final class ActiveFilter extends AbstractFilter<CommentData> {
    @Override
    public boolean accepts(CommentData data) {
        return data.isNew();
    }
}
