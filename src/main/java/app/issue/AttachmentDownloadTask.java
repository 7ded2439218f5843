/*
 * Holds the parameters of a background attachment fetch run through the GET_ATTACHMENT_HTTP_LOADER
 * method: the attachment id, an inline flag, and a loader that is set later through setLoader.
 */
package app.issue;

public class AttachmentDownloadTask extends BackgroundTask2 {
	private final String attachmentId;
	private final boolean inline;
	private AttachmentLoader loader;

	public AttachmentDownloadTask(ContextProviderSet creator, String attachmentId, boolean inline) {
		super(SoapMethod.GET_ATTACHMENT_HTTP_LOADER, creator, null);
		this.attachmentId = attachmentId;
		this.inline = inline;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public boolean releaseContext() {
		return inline;
	}

	/**
	 * setLoader must be called first; with assertions enabled, a null loader fails here.
	 */
	public AttachmentLoader closeSafely() {
		assert loader != null : this;
		return loader;
	}

	public void setLoader(AttachmentLoader loader) {
		this.loader = loader;
	}
}
