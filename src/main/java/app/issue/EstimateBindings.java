package app.issue;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Binds the estimate text of a form to the estimate of the shown issue, in seconds, as the
 * tracker's time tracking field is: while no time is spent it is the original estimate, which the
 * remaining estimate follows; once time is spent it is the remaining estimate. A text that is not a
 * duration leaves the estimates as shown and shows in the error color, as Log Work's time spent
 * does; an empty text is no estimate.
 */
class EstimateBindings {
  public static void bind(final JTextComponent field, final FilterOperator original, final FilterOperator remaining,
    final FilterOperator spent)
  {
    final Color background = field.getBackground();
    ViewListener.DEFAULT.attach(field, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent c) {
        final FilterOperator estimate = spent.getValue(handle) == null ? original : remaining;
        final Object shown = estimate.getValue(handle);
        final Object shownRemaining = remaining.getValue(handle);
        field.setText(shown instanceof Integer ? DurationFormat.format(((Integer) shown).intValue(), true) : "");
        ComponentUtils.listenText(life, field, new Refreshable() {
          public void refresh() {
            // typed over a selection, the text is empty for a moment: what an unreadable text
            // follows is the estimates as shown
            Object seconds = shown;
            Object following = shownRemaining;
            boolean unreadable = false;
            String text = field.getText().trim();
            try {
              seconds = following = text.length() == 0 ? null : Integer.valueOf(DurationFormat.parse(text, true));
            } catch (DurationParseException e) {
              unreadable = true;
            }
            field.setBackground(unreadable ? ColorUtil.blend(background, Color.RED, 0.25F) : background);
            if (Util.equals(seconds, estimate.getValue(handle)))
              return;
            TextBindings.store(handle, estimate, seconds);
            if (estimate == original)
              TextBindings.store(handle, remaining, following);
          }
        });
      }
    });
  }
}
