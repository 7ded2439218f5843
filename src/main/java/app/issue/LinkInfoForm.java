package app.issue;

import java.awt.FlowLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A link shown as an icon and a text, with the link's address as their tooltip.
 */
public class LinkInfoForm {
  final JPanel root = new JPanel(new FlowLayout(FlowLayout.LEFT));
  final JLabel iconLabel = new JLabel(IssueIcons.JIRA_LOGO);
  final JLabel textLabel = new JLabel();

  public LinkInfoForm() {
    root.add(iconLabel);
    root.add(textLabel);
  }

  /**
   * Fails for an address that is not a URL.
   */
  public void setLink(String link) throws InvalidLinkException {
    try {
      new URL(link);
    } catch (MalformedURLException e) {
      throw new InvalidLinkException("Invalid link " + link);
    }
    iconLabel.setToolTipText(link);
    textLabel.setToolTipText(link);
  }
}
