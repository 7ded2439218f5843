/*
 * Builds the label and editor rows for custom fields in a host panel laid out with FormLayout, and
 * rebuilds them each time attach runs. Attach finds two marker rows and strips the components
 * tagged on an earlier run. It then creates a label and component for each field the provider
 * yields and sorts them into a regular and a long group. FormRowLayouter places the groups after
 * the marker rows and refreshes on value changes. The layouter and the header's
 * ShowModeToggleAction both receive this object and with it showMode.
 */
package app.issue;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class CustomFieldsPanel implements ViewListener<JComponent> {
  /**
   * Mode values index MODE_NAMES, so the three constants and the three names must stay in the same
   * order.
   */
  private static final int MODE_RELEVANT = 0;
  private static final int MODE_ALL = 1;
  private static final int MODE_NONE = 2;
  private static final int MAX_LABEL_LENGTH = 30;
  static final List MODE_NAMES = Collections15.list(new String[] {"Relevant", "All", "None"});
  private static final String SHOW_MODE_KEY = "cfShowMode";
  /**
   * Both keys tag the created labels and components with their FilterOperator, so removeCustomRows
   * can find and remove them group by group.
   */
  static final ComponentKey regularFieldKey = ComponentKey.create("controllingKey");
  static final ComponentKey longFieldKey = ComponentKey.create("controllingKey");
  static final Icon sectionIcon = new ScaledIcon(IssueIcons.CUSTOM_FIELDS, 0.75F);
  final FilterOperator fieldProvider;
  private final FieldSetSource fieldFactory;
  final IssueFieldSet fieldContext;
  final LinkSource preferences;
  int showMode;
  /**
   * Names of the marker components; the row each one occupies is the row after which the regular
   * or the long custom rows go.
   */
  private static final String ROW_BEFORE_KEY = "_row_before_custom_fields";
  private static final String ROW_BEFORE_LONG_KEY = "_row_before_long_custom_fields";

  public CustomFieldsPanel(FilterOperator fieldProvider, FieldSetSource fieldFactory, IssueFieldSet fieldContext, LinkSource preferences) {
    this.fieldProvider = fieldProvider;
    this.fieldFactory = fieldFactory;
    this.fieldContext = fieldContext;
    this.preferences = preferences;
    // The literal key is the same string as SHOW_MODE_KEY, and 0 is the default when nothing is
    // stored.
    int mode = preferences.getInt("cfShowMode", 0);
    // a stored "None" mode falls back to "Relevant"
    if(mode == MODE_NONE) {
      mode = MODE_RELEVANT;
    }
    setShowMode(mode);
  }

  /**
   * The rows are built each time the host is shown with an issue.
   */
  public static void install(JComponent host, FilterOperator fieldProvider, FieldSetSource fieldFactory,
    IssueFieldSet fieldContext, LinkSource preferences)
  {
    ViewListener.DEFAULT.attach(host, new CustomFieldsPanel(fieldProvider, fieldFactory, fieldContext, preferences));
  }

  public void attach(Lifespan lifespan, ObservableHandle observable, JComponent host) {
    // Without both marker rows nothing is built, and rows from an earlier run stay in place.
    int rowBefore = findRowIndex(host, ROW_BEFORE_KEY);
    int rowBeforeLong = findRowIndex(host, ROW_BEFORE_LONG_KEY);
    if(rowBefore < 0 || rowBeforeLong < 0)
      return;
    // Rows from a previous attach are removed first, so showing another issue does not stack a
    // second set of rows.
    removeCustomRows(rowBefore, host, regularFieldKey);
    removeCustomRows(rowBeforeLong, host, longFieldKey);
    ValueSource valueSource = new ValueSource(lifespan, observable);
    Map regularFields = Collections15.linkedHashMap();
    Map longFields = Collections15.linkedHashMap();
    // A null list still leads to a layouter, a header and a refresh, with both groups empty.
    List list = (List)fieldProvider.getValue(observable);
    if(list != null) {
      ComponentTracker tracker = new ComponentTracker();
      for(Iterator iterator = list.iterator(); iterator.hasNext();) {
        FilterOperator filterOperator = (FilterOperator)iterator.next();
        ConfiguredField configuredField = (ConfiguredField)FieldLookup.find(filterOperator, observable);
        if(configuredField == null)
          continue;
        ComponentKey componentMarker;
        Map operatorMap;
        // Fields whose isVisible() returns true go to the long group and its key, and the rest go
        // to the regular group.
        if(configuredField.isVisible()) {
          componentMarker = longFieldKey;
          operatorMap = longFields;
        } else {
          componentMarker = regularFieldKey;
          operatorMap = regularFields;
        }
        // A field that yields no component gets no label and no row.
        JComponent component = configuredField.createComponent(valueSource, new ControlContext(), fieldFactory, null, null);
        if(component == null)
          continue;
        JLabel jlabel;
        String name = Util.NN(filterOperator.getName());
        // Names of up to 30 characters show whole; a 35-character name becomes its first 29
        // characters plus "…:".
        if(name.length() <= MAX_LABEL_LENGTH) {
          jlabel = new JLabel(name + ":");
        } else {
          // long names are cut and shown in full as a tooltip
          jlabel = new TooltipLabel(name.substring(0, 29) + "\u2026:");
          jlabel.setToolTipText(name);
        }
        jlabel.setLabelFor(component);
        // Tagging both the label and the component lets removeCustomRows remove the pair together
        // on the next attach.
        componentMarker.put(jlabel, filterOperator);
        componentMarker.put(component, filterOperator);
        operatorMap.put(filterOperator.getFieldKey(), ComponentPair.of(jlabel, component));
        LayoutUtils.bind(lifespan, observable, component);
        tracker.track(lifespan, component, true);
        // The text pane may be the component itself or the view of a scroll pane, and either way
        // it gets TextPaneUtils support for this lifespan.
        JTextPane jtextpane = null;
        if(component instanceof JTextPane) {
          jtextpane = (JTextPane)component;
        } else if(component instanceof JScrollPane) {
          Component view = ((JScrollPane)component).getViewport().getView();
          if(view instanceof JTextPane)
            jtextpane = (JTextPane)view;
        }
        if(jtextpane != null)
          TextPaneUtils.install(lifespan, jtextpane);
      }
    }
    FormRowLayouter formRowLayouter = new FormRowLayouter(this, valueSource, rowBefore, regularFields, longFields, host, observable, rowBeforeLong);
    // Registered as a listener so value changes rerun the layout; the explicit refresh below does
    // the first layout once the header exists.
    valueSource.addListener(formRowLayouter);
    addHeader(lifespan, host, formRowLayouter);
    LayoutUtils.SECTION_LISTENER.attach(lifespan, observable, host);
    formRowLayouter.refresh();
  }

  static FormLayout getFormLayout(JComponent host) {
    LayoutManager layoutManager = host.getLayout();
    if(layoutManager instanceof FormLayout)
      return (FormLayout)layoutManager;
    assert false : layoutManager;
    return null;
  }

  private static int findRowIndex(JComponent host, String componentName) {
    FormLayout formLayout = getFormLayout(host);
    if(formLayout == null)
      return -1;
    Component component = ComponentUtils.findChild(host, componentName);
    if(component == null) {
      assert false : host;
      return -1;
    }
    CellConstraints cellconstraints = formLayout.getConstraints(component);
    assert cellconstraints != null;
    return cellconstraints.gridY;
  }

  private void addHeader(Lifespan lifespan, JComponent host, Refreshable formRowLayouter) {
    SectionHolder sectionholder = findSectionHolder(host);
    if(sectionholder == null)
      return;
    Event event = new Event(null, PanelStyle.DEFAULT);
    JLabel jlabel = new JLabel(" Custom Fields: ");
    event.add(jlabel);
    ActionButton actionbutton = event.addAction(new ShowModeToggleAction(this, formRowLayouter));
    // The label takes the button's preferred height so the header row lines up.
    jlabel.setPreferredSize(new Dimension(jlabel.getPreferredSize().width, actionbutton.getPreferredSize().height));
    sectionholder.attach(event);
    lifespan.add(new ClosableDetach(this, sectionholder));
  }

  final void setShowMode(int idx) {
    // Clamps to the range 0 to 2: for example, 5 becomes 2 and -1 becomes 0.
    showMode = Math.min(MODE_NAMES.size() - 1, Math.max(0, idx));
  }

  private SectionHolder findSectionHolder(JComponent host) {
    try {
      return (SectionHolder)(new ComponentLookup(host)).find(LinkActions.SECTION);
    } catch(ActionException actionexception) {}
    return null;
  }

  // removes the tagged components and the rows they occupied below startRow
  static void removeCustomRows(int startRow, JComponent host, ComponentKey fieldKey) {
    FormLayout formLayout = getFormLayout(host);
    if(formLayout == null)
      return;
    int endRow = startRow;
    // i is decremented after each removal because the later components shift down one index.
    for(int i = 0; i < host.getComponentCount(); i++) {
      Component component = host.getComponent(i);
      if(!(component instanceof JComponent) || fieldKey.get((JComponent)component) == null)
        continue;
      CellConstraints cellconstraints = null;
      try {
        // Components whose constraints cannot be read are logged and left in place.
        cellconstraints = formLayout.getConstraints(component);
      } catch(Exception exception) {
        Log.error("problem changing custom fields on form", exception);
      }
      if(cellconstraints == null)
        continue;
      endRow = Math.max(endRow, cellconstraints.gridY);
      host.remove(i);
      i--;
    }

    // Removes every row from endRow, the highest tagged row, down to startRow + 1, bottom first so
    // the rows still to be removed keep their indices; with startRow 4 and tagged rows 5 and 7,
    // rows 7, 6 and 5 go.
    for(int j = endRow; j > startRow; j--)
      formLayout.removeRow(j);
  }

  public static void install(JPanel host, FilterOperator fieldProvider, FieldSetSource fieldFactory, IssueFieldSet fieldContext, LinkSource preferences) {
    CustomFieldsPanel panel = new CustomFieldsPanel(fieldProvider, fieldFactory, fieldContext, preferences);
    ViewListener.DEFAULT.attach(host, panel);
  }
}
