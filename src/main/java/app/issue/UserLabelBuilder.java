package app.issue;

import javax.swing.JLabel;

import org.almworks.util.detach.Lifespan;

/**
 * Builds the label that shows a user by name in the user's color, as a session holds them.
 */
class UserLabelBuilder {
  private final Lifespan life;
  private final FilterOperator nameField;
  private final FieldSetSource nameConvertor;
  private final FieldSetSource colorConvertor;
  private final FilterOperator colorField;
  private final SessionContext session;

  UserLabelBuilder(Lifespan life, FilterOperator nameField, FieldSetSource nameConvertor,
    FieldSetSource colorConvertor, FilterOperator colorField, SessionContext session)
  {
    this.life = life;
    this.nameField = nameField;
    this.nameConvertor = nameConvertor;
    this.colorConvertor = colorConvertor;
    this.colorField = colorField;
    this.session = session;
  }

  /**
   * The name and the color go through their convertors; a missing color leaves the label's own.
   * Null once the lifespan has ended.
   */
  public JLabel build() {
    if (life.isEnded())
      return null;
    Object name = nameConvertor.convert(nameField.get(session));
    JLabel label = new JLabel(name == null ? "" : String.valueOf(name));
    Object color = colorConvertor.convert(colorField.get(session));
    if (color instanceof UserColor)
      label.setForeground(((UserColor) color).getColor());
    return label;
  }
}
