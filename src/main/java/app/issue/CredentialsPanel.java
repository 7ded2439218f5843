/*
 * Swing form that asks for a username and password after the server rejects a login, with a check
 * box to switch to anonymous access. askCredentials wraps a new panel in a modal OptionDialog and
 * pre-fills it from the caller's buffers and the error. On OK it writes the choices back through
 * the StringBuffer and boolean-array out parameters. buildUi lays the widgets out on a FormLayout
 * grid, and bindEnablement ties the two text fields' enabled state to the check box.
 */
package app.issue;

import com.intellij.uiDesigner.core.SupportCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CredentialsPanel {
  private JTextField userNameField;
  private JPasswordField passwordField;
  private JPanel panel;
  private JCheckBox useAccountBox;
  private JTextArea messageArea;

  public CredentialsPanel() {
    buildUi();
    bindEnablement();
  }

  /**
   * Returns true only when the dialog closes with OK. On OK, anonymous[0] becomes the inverse of
   * the check box. The buffers are cleared and refilled only when the account box is still ticked,
   * so choosing anonymous mode leaves them unchanged. Cancel touches neither the buffers nor
   * anonymous.
   */
  public static boolean askCredentials(Messages messages, StringBuffer username, StringBuffer password, boolean[] anonymous, AuthException e) {
    final OptionDialog context = new OptionDialog(messages.get("askCredentials"));
    context.setOkValue(Boolean.TRUE);
    context.setCancelValue(Boolean.FALSE);
    context.setModal();
    CredentialsPanel panel = new CredentialsPanel();
    panel.fillFields(username.toString(), password.toString(), e);
    Boolean rc = (Boolean) context.showDialog("Please Enter Correct JIRA Credentials", panel.getComponent());
    // A null result counts as cancel.
    boolean status = rc != null && rc;
    if (status) {
      anonymous[0] = !panel.isUseAccount();
      if (!anonymous[0]) {
        username.setLength(0);
        username.append(panel.getUserName());
        password.setLength(0);
        password.append(panel.getPassword());
      }
    }
    return status;
  }

  /**
   * Always starts with the account box ticked. A CaptchaLoginException gets text asking the user
   * to log in through a web browser first; any other AuthException gets the generic text. Both
   * append e.getMessage(), so e must not be null.
   */
  private void fillFields(String username, String password, AuthException e) {
    useAccountBox.setSelected(true);
    userNameField.setText(username);
    passwordField.setText(password);
    String message;
    if (e instanceof CaptchaLoginException) {
      message = "CAPTCHA: server reported multiple failed login attempts. Please open web browser and log " +
        "in using correct username and password, then enter correct username and password here and press OK." +
        "\n\nProblem details: " + e.getMessage();
    } else
      message = "Server did not accept your username and password. Probably they have changed. " +
        "Please enter correct username and password. You can also switch to anonymous mode." +
        "\n\nProblem details: " + e.getMessage();
    messageArea.setText(message);
    ComponentUtils.setupReadOnlyArea(messageArea);
  }

  private void bindEnablement() {
    ComponentUtils.bindEnabled(this.useAccountBox, false,
      new Component[] {this.userNameField, this.passwordField});
  }

  /**
   * Returns the password as a String, which askCredentials copies into the caller's buffer.
   */
  private String getPassword() {
    return this.passwordField.getText();
  }

  private String getUserName() {
    return this.userNameField.getText();
  }

  public JComponent getComponent() {
    return this.panel;
  }

  public boolean isUseAccount() {
    return this.useAccountBox.isSelected();
  }

  /**
   * The grid has three columns (label, 4dlu gap, growing field) and seven rows that alternate
   * content and 4dlu gaps. The check box spans row 1, username is on row 3, password on row 5, and
   * the scrolled message area fills the growing row 7. CellConstraints take column, row, column
   * span and row span in that order.
   */
  private void buildUi() {
        JPanel rootPanel = new JPanel();
        this.panel = rootPanel;
        FormLayout layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow");
        rootPanel.setLayout(layout);
        JLabel userLabel = new JLabel();
        userLabel.setText("Username:");
        userLabel.setDisplayedMnemonic('N');
        // Index 4 of "Username:" is the 'n', which matches the mnemonic 'N'.
        SupportCode.setDisplayedMnemonicIndex(userLabel, 4);
        rootPanel.add(userLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JTextField userField = new JTextField();
        this.userNameField = userField;
        rootPanel.add(userField, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel passwordLabel = new JLabel();
        passwordLabel.setText("Password:");
        passwordLabel.setDisplayedMnemonic('P');
        SupportCode.setDisplayedMnemonicIndex(passwordLabel, 0);
        rootPanel.add(passwordLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPasswordField passwordInput = new JPasswordField();
        this.passwordField = passwordInput;
        rootPanel.add(passwordInput, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JCheckBox useAccountCheckBox = new JCheckBox();
        this.useAccountBox = useAccountCheckBox;
        useAccountCheckBox.setText("Use account credentials");
        useAccountCheckBox.setMnemonic('U');
        SupportCode.setDisplayedMnemonicIndex(useAccountCheckBox, 0);
        rootPanel.add(useAccountCheckBox, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JScrollPane scrollPane = new JScrollPane();
        rootPanel.add(scrollPane, new CellConstraints(1, 7, 3, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        JTextArea textArea = new JTextArea();
        this.messageArea = textArea;
        // Sized to 50 columns by 7 rows, with word wrap; fillFields adjusts it further through
        // setupReadOnlyArea.
        textArea.setColumns(50);
        textArea.setRows(7);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        scrollPane.setViewportView(textArea);
        // setLabelFor makes each label's mnemonic move focus to its field.
        userLabel.setLabelFor(userField);
        passwordLabel.setLabelFor(passwordInput);
  }

  /**
   * Returns the same component as getComponent.
   */
  public JComponent getPanel() {
    return panel;
  }

}
