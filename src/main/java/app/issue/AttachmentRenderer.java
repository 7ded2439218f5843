/*
 * Renders an attachment as HTML: the file name in bold, then its details, the author after
 * "Attached By: ", then the date.
 */
package app.issue;

class AttachmentRenderer extends HtmlRenderer {
	@Override
	public void render(StringBuilder content, Attachment2 item, RenderState state) {
		appendField(content, item, state, AttachmentKeys.FILE_NAME, "<b>", "</b>");
		appendDetails(content, item, state);
		appendField(content, item, state, AttachmentKeys.AUTHOR, "Attached By: ", null);
		appendField(content, item, state, AttachmentKeys.DATE, null, null);
	}
}
