/*
 * Upload error for a field change the server ignored. It carries a technical message naming the
 * field, its id and the new value, a short title built from the field's display form, a longer
 * explanation for the user and the COMPATIBILITY category.
 */
package app.issue;

public class UploadIgnoredException extends UploadException {
  public UploadIgnoredException(String fieldName, Object fieldId, Object newValue) {
    super("upload ignored (" + fieldName + ")(" + fieldId + ") vs (" + newValue + ")",
      "Cannot Change " + TextUtil.displayForm(fieldName),
      "Cannot upload change: JIRA ignored our request to change field '" + fieldName + "'.\n\n" +
      "This may happen because this field is not present on the Edit Issue Screen " +
        "or because of installed JIRA customizations.\n\n" +
      "To recover from the error, discard local changes and try again through JIRA web page.",
      UploadError.COMPATIBILITY);
  }
}
