/*
 * Shows a prompt in the panel's count label while no link type is chosen, and a single space
 * otherwise.
 */
package app.issue;

class LinkTypeHint implements Refreshable {
  final LinkPanel panel;
  final ValueModel linkType;

  LinkTypeHint(LinkPanel panel, ValueModel linkType) {
    this.panel = panel;
    this.linkType = linkType;
  }

  @Override
  public void refresh() {
    panel.countLabel.setText((linkType.getValue() == null) ? "Please select link type." : " ");
  }
}
