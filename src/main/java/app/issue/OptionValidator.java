/*
 * Sets a field on an HTML form only after finding a matching option child under the given element.
 * A value the server does not offer raises an UploadException with the INVALID_DATA kind.
 */
package app.issue;

import org.jdom.Element;

class OptionValidator {
  private final HtmlForm session;
  private final Element optionElement;
  private final String fieldName;

  public OptionValidator(HtmlForm session, Element optionElement, String fieldName) {
    this.session = session;
    this.optionElement = optionElement;
    this.fieldName = fieldName;
  }

  /**
   * Checks that the server offers the value and sets the form field.
   */
  public void validateAndSetInt(Integer i) {
    // String.valueOf turns a null Integer into "null", and that string must then match an option
    // value.
    setValue(String.valueOf(i));
  }

  private void validateOption(String value) {
    Element option = XmlHelper.findElement(optionElement, "option", "value", value);
    if (option == null) {
      String error = session + ": " + optionElement + " " + fieldName + " " + value + " is not offered by server";
      throw new UploadException(error, "JIRA Upload Problem",
          "Cannot upload changes to JIRA: invalid " + fieldName + " (" + value + ")", UploadError.INVALID_DATA);
    }
  }

  public void validateInt(Integer i) {
    setValue(String.valueOf(i));
  }

  /**
   * Validation runs before setField, so an unoffered value leaves the form field untouched.
   */
  public void setValue(String value) {
    validateOption(value);
    session.setField(fieldName, value);
  }

  public Element getElement() {
    return optionElement;
  }
}
