/*
 * Swing panel for a server connection: URL, username, password and an anonymous-access box, plus
 * an empty bottom panel. The constructor builds the components first and only then creates the two
 * ChangeSupport objects the protected getters expose, so those are still null while buildLayout
 * runs. loadSettings copies stored values into the fields.
 */
package app.issue;

import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ServerSettingsForm extends SettingsPanel {
  JPanel mainPanel;
  JTextField usernameField;
  UrlComboBox urlField;
  JPasswordField passwordField;
  JCheckBox anonymousBox;
  JPanel bottomPanel;

  private final ChangeSupport validationSupport;
  private final ChangeSupport stateSupport;

  public ServerSettingsForm() {
    buildLayout();
    validationSupport = new ChangeSupport();
    stateSupport = new ChangeSupport();

  }

  public void loadSettings(ConfigStore mapAccess) {
    // Missing URL and username entries load as empty strings.
    urlField.setSelectedItem(mapAccess.getString("baseURL", ""));
    // The box shows the inverse of authenticate, so a store without that entry (default true)
    // leaves anonymous access unchecked.
    anonymousBox.setSelected(!mapAccess.getBoolean("authenticate", true));
    usernameField.setText(mapAccess.getString("username", ""));
    passwordField.setText(PasswordCodec.getPassword(mapAccess));
  }

  protected JPanel getMainPanel() {
    return mainPanel;
  }

  protected UrlComboBox getUrlField() {
    return urlField;
  }

  protected JTextField getUsernameField() {
    return usernameField;
  }

  protected JPasswordField getPasswordField() {
    return passwordField;
  }

  protected JCheckBox getAnonymousBox() {
    return anonymousBox;
  }

  protected JPanel getBottomPanel() {
    return bottomPanel;
  }

  protected ChangeSupport getStateSupport() {
    return stateSupport;
  }

  protected ChangeSupport getValidationSupport() {
    return validationSupport;
  }

  /**
   * Creates the form's components and lays them out.
   */
  private void buildLayout() {
    mainPanel = new JPanel();
    // Three columns: labels, a 4dlu gap and a growing field column. Rows 1, 3, 5 and 7 hold URL,
    // username, password and the check box with 3dlu gaps between them; row 8 grows and is at
    // least 16dlu. The row group that follows gives rows 1, 3 and 5 equal height.
    mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,center:max(d;16dlu):grow"));
    ((FormLayout)mainPanel.getLayout()).setRowGroups(new int[][]{new int[]{1, 3, 5}});
    final JLabel label1 = new JLabel();
    label1.setText("URL:");
    label1.setDisplayedMnemonic('U');
    // The index picks which character is underlined; 0 is the U of URL.
    SupportCode.setDisplayedMnemonicIndex(label1, 0);
    mainPanel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    urlField = new UrlComboBox();
    urlField.setEditable(true);
    // The URL box fills its cell width, while the text fields below stay left-aligned at 20
    // columns.
    mainPanel.add(urlField, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    final JLabel label2 = new JLabel();
    label2.setText("Username:");
    label2.setDisplayedMnemonic('M');
    // Index 6 of Username: is the lowercase m, matching mnemonic M.
    SupportCode.setDisplayedMnemonicIndex(label2, 6);
    mainPanel.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel label3 = new JLabel();
    label3.setText("Password:");
    label3.setDisplayedMnemonic('P');
    SupportCode.setDisplayedMnemonicIndex(label3, 0);
    mainPanel.add(label3, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    usernameField = new JTextField();
    usernameField.setColumns(20);
    // LEFT keeps the 20-column width rather than stretching with the growing column.
    mainPanel.add(usernameField, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    passwordField = new JPasswordField();
    passwordField.setColumns(20);
    mainPanel.add(passwordField, new CellConstraints(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    anonymousBox = new JCheckBox();
    anonymousBox.setText("Anonymous access");
    anonymousBox.setMnemonic('A');
    SupportCode.setDisplayedMnemonicIndex(anonymousBox, 0);
    mainPanel.add(anonymousBox, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new FormLayout("fill:d:grow","center:d:grow"));
    // bottomPanel is empty here; it sits under the check box, top-aligned in the growing row, and
    // getBottomPanel hands it out.
    bottomPanel = panel1;
    mainPanel.add(panel1, new CellConstraints(3, 8, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    // Linking labels to fields lets each label's mnemonic move focus to its field.
    label1.setLabelFor(urlField);
    label2.setLabelFor(usernameField);
    label3.setLabelFor(passwordField);
  }

  /** @noinspection ALL */
  public JComponent getComponent() {
    return mainPanel;
  }
}
