/*
 * Slider whose preferred height is 18 pixels more than the default while the width stays the same;
 * the form is only held.
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import java.awt.Dimension;

import javax.swing.JSlider;

public class PaddedSlider extends JSlider {
  final WorklogForm form;

  public PaddedSlider(WorklogForm form) {
    this.form = form;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return new Dimension(size.width, size.height + 18);
  }
}
