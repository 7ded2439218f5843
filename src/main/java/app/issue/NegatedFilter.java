/*
 * Accepts only attachments that are not new and rejects new ones.
 */
package app.issue;

final class NegatedFilter extends AbstractFilter<Attachment2> {
  @Override
  public boolean accepts(Attachment2 attachment) {
    return !attachment.isNew();
  }
}
