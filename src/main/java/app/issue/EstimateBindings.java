package app.issue;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Binds the estimate text of a form to the original estimate of the shown issue, in seconds. While
 * no time is spent, the remaining estimate follows the original one. A text that is not a duration
 * changes nothing; an empty text is no estimate.
 */
class EstimateBindings {
  public static void bind(final JTextComponent field, final FilterOperator original, final FilterOperator remaining,
    final FilterOperator spent)
  {
    ViewListener.DEFAULT.attach(field, new ViewListener<JComponent>() {
      public void attach(Lifespan life, final ObservableHandle handle, JComponent c) {
        Object shown = original.getValue(handle);
        field.setText(shown instanceof Integer ? DurationFormat.format(((Integer) shown).intValue(), true) : "");
        ComponentUtils.listenText(life, field, new Refreshable() {
          public void refresh() {
            Integer seconds;
            String text = field.getText().trim();
            try {
              seconds = text.length() == 0 ? null : Integer.valueOf(DurationFormat.parse(text, true));
            } catch (DurationParseException e) {
              return;
            }
            if (Util.equals(seconds, original.getValue(handle)))
              return;
            TextBindings.store(handle, original, seconds);
            if (spent.getValue(handle) == null)
              TextBindings.store(handle, remaining, seconds);
          }
        });
      }
    });
  }
}
