package app.issue;

/**
 * Accepts only attachments that are not new.
 */
final class NegatedFilter extends AbstractFilter {
  @Override
  public boolean accept(Attachment2 attachment) {
    return !attachment.isNew();
  }
}
