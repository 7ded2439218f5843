package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class CustomFieldLoader {
  /**
   * Upper bound for projects × types. Above it the per-pair navigator pages are not loaded at all.
   * The default is 600.
   */
  private static final int maxCombinations = SystemSettings.getInt("jira.loadmeta.pt.max", 600);

  private static final String[] fieldTags = {"input", "select"};

  private static final String ISSUE_KEY_SEARCHER_NAME = "Issue Key Searcher";

  private static final Pattern customFieldPattern = Pattern.compile("customfield_\\d+");
  private static final Pattern labelsPattern = Pattern.compile("labels");

  private final DocumentSource host;

  private double progress;
  private double progressStep;
  private boolean smallSet;

  // set when the navigator page uses the div-based layout
  private boolean newLayout;

  static void load(DocumentSource host, List projects, List types, float start, float end) {
    new CustomFieldLoader(host).loadFields(projects, types, start, end);
  }

  private CustomFieldLoader(DocumentSource host) {
    this.host = host;
  }

  /**
   * Cached fields are loaded first, so fields the pages show again are updated in place. Each
   * later page adds its project/type context to the fields it shows. The general page comes first,
   * then per project, per type and per pair. Nothing is stored until all pages have been read.
   */
  private void loadFields(List projects, List types, float start, float end) {
    initProgress(projects, types, start, end);

    Map fieldsMap = collectCustomFields();

    loadNavigatorFields(fieldsMap);
    loadProjectFields(fieldsMap, projects);
    loadTypeFields(fieldsMap, projects, types);
    loadProjectTypeFields(fieldsMap, projects, types);

    storeFields(fieldsMap);
  }

  private void initProgress(List projects, List types, float start, float end) {
    int projectCount = projects == null ? 0 : projects.size();
    int typeCount = types == null ? 0 : types.size();
    int complexity = projectCount * typeCount;
    smallSet = complexity <= maxCombinations;
    // One progress unit per project and per type, one extra unit, and one per project/type pair
    // only when the set is small. Example: 3 projects and 4 types give 1 + 3 + 4 + 12 = 20 units,
    // so a range of 0 to 1 advances 0.05 per unit. 30 projects and 30 types give 900 pairs, more
    // than 600, so 1 + 30 + 30 = 61 units.
    progressStep = (end - start) / (1d + projectCount + typeCount + (smallSet ? complexity : 0));
    progress = start;
  }

  private void loadNavigatorFields(Map fieldsMap) {
    loadNavigatorFor(fieldsMap, null, null);
  }

  private void loadProjectFields(Map fieldsMap, List projects) {
    if (projects == null)
      return;
    for (Iterator ii = projects.iterator(); ii.hasNext();) {
      FieldValues project = (FieldValues) ii.next();
      // Progress is added before the id check, so projects with no usable id still advance the
      // bar.
      addProgress(1);
      int pid = Util.toInt((String) project.get(ProjectFields.ID), -1);
      if (pid >= 0) {
        reportProgress("project %s", project.get(ProjectFields.NAME));
        loadNavigatorFor(fieldsMap, pid, null);
      }
    }
  }

  private void loadTypeFields(Map fieldsMap, List projects, List types) {
    if (types == null)
      return;
    // With a small set and exactly one project, every type is loaded together with that project in
    // loadProjectTypeFields. A separate per-type page would add nothing.
    if (smallSet && projects != null && projects.size() == 1)
      return; // do fields per type&project instead
    for (Iterator ii = types.iterator(); ii.hasNext();) {
      FieldValues type = (FieldValues) ii.next();
      addProgress(1);
      int tid = Util.toInt((String) type.get(SubtaskFields.ID), -1);
      if (tid >= 0) {
        reportProgress("type %s", type.get(SubtaskFields.NAME));
        loadNavigatorFor(fieldsMap, null, tid);
      }
    }
  }

  private void loadProjectTypeFields(Map fieldsMap, List projects, List types) {
    if (!smallSet)
      return;
    if (projects == null || types == null)
      return;
    for (Iterator ii = types.iterator(); ii.hasNext();) {
      FieldValues type = (FieldValues) ii.next();
      int tid = Util.toInt((String) type.get(SubtaskFields.ID), -1);
      if (tid < 0) {
        // A type without a valid id still consumes the progress of all the pairs it would have
        // covered, so the bar ends where it should.
        addProgress(projects.size());
        continue;
      }
      List typePids = (List) type.get(SubtaskFields.ONLY_IN_PROJECTS_KEY);
      for (Iterator ij = projects.iterator(); ij.hasNext();) {
        FieldValues project = (FieldValues) ij.next();
        addProgress(1);
        int pid = Util.toInt((String) project.get(ProjectFields.ID), -1);
        if (isAllowed(pid, typePids)) {
          reportProgress("project %s and type %s", project.get(ProjectFields.NAME),
            type.get(SubtaskFields.NAME));
          loadNavigatorFor(fieldsMap, pid, tid);
        }
      }
    }
  }

  private void storeFields(Map fieldsMap) {
    // An empty result clears the cached custom fields instead of storing an empty group.
    if (fieldsMap.size() > 0) {
      ProjectGroup group = new ProjectGroup(ServerDataType.CUSTOM_FIELDS);
      for (Iterator ii = fieldsMap.values().iterator(); ii.hasNext();) {
        FieldValues fields = (FieldValues) ii.next();
        group.addEntry(fields);
      }
      host.setServerInfo(group);
    } else {
      host.markLoaded(ServerDataType.CUSTOM_FIELDS);
    }
  }

  private boolean isAllowed(int id, List allowedIds) {
    // A null allowed list means the type applies to every project, and a negative id is never
    // allowed. The int is boxed to Integer for contains, so the list must hold Integer ids; string
    // ids never match.
    return id >= 0 && (allowedIds == null || allowedIds.contains(id));
  }

  private void addProgress(int delta) {
    progress += progressStep * delta;
  }

  private void reportProgress(String format, Object ... args) {
    host.setProgress((float) progress, "Loading custom fields for " + String.format(format, args));
  }

  /**
   * Keyed by field id, which is the key loadNavigatorFor uses. Cached entries without an id are
   * dropped. The others are kept even if no page shows them again.
   */
  private Map collectCustomFields() {
    Map map = Collections15.hashMap();
    FieldValues[] old = host.getFieldsFor(ServerDataType.CUSTOM_FIELDS);
    if (old != null) {
      for (int i = 0; i < old.length; i++) {
        String id = (String) old[i].get(JiraFieldTypes.ID);
        if (id == null)
          continue;
        map.put(id, old[i]);
      }
    }
    return map;
  }

  /**
   * Null pid and tid load the general navigator. Otherwise the page is narrowed to that project,
   * that type or both.
   */
  private void loadNavigatorFor(Map fieldsMap, Integer pid, Integer tid) {
    Document doc = host.getNavigatorDocument(pid, tid);
    // A page that fails to load leaves the map as it is, so cached fields stay.
    if (doc == null) {
      Log.warn("cannot load navigator for PT(" + pid + "," + tid + ")");
      return;
    }
    Map filterParts = findFilterSections(doc);
    for (Iterator ix = filterParts.entrySet().iterator(); ix.hasNext();) {
      Map.Entry entry = (Map.Entry) ix.next();
      Map fieldGroups = collectFieldGroups((Element) entry.getKey(), (Pattern) entry.getValue());
      if (fieldGroups.isEmpty())
        continue;
      for (Iterator ii = fieldGroups.entrySet().iterator(); ii.hasNext();) {
        Map.Entry groupEntry = (Map.Entry) ii.next();
        String customFieldId = (String) groupEntry.getKey();
        Map groupValue = (Map) groupEntry.getValue();
        // collectFieldGroups never creates an empty group, so this is not expected.
        if (groupValue == null || groupValue.isEmpty()) {
          assert false : customFieldId;
          continue;
        }
        FieldValues field = (FieldValues) fieldsMap.get(customFieldId);
        if (field == null) {
          field = new FieldValues();
          fieldsMap.put(customFieldId, field);
          field.put(JiraFieldTypes.ID, customFieldId);
        }
        String fieldName = null;
        String fieldDescription = null;
        for (Iterator ij = groupValue.entrySet().iterator(); ij.hasNext();) {
          Map.Entry groupLineEntry = (Map.Entry) ij.next();
          Element fieldContainer = (Element) groupLineEntry.getKey();
          List fieldInputs = (List) groupLineEntry.getValue();
          // The name comes from the first input that yields a label, and the description from the
          // first container that has one. The loop stops once both are known.
          if (fieldName == null) {
            for (Iterator ix2 = fieldInputs.iterator(); ix2.hasNext();) {
              Element fieldInput = (Element) ix2.next();
              fieldName = findFieldName(fieldInput, fieldContainer, (Element) entry.getKey());
              if (fieldName != null)
                break;
            }
          }
          if (fieldDescription == null) {
            fieldDescription = findFieldDescription(fieldContainer);
          }
          if (fieldName != null && fieldDescription != null)
            break;
        }
        // Removal also drops a field that came from the cache, so a field without a label is not
        // stored.
        if (fieldName == null) {
          Log.warn("skipping field " + customFieldId + ": no name");
          fieldsMap.remove(customFieldId);
          continue;
        }
        if ("Issue Key Searcher".equalsIgnoreCase(fieldName)) {
          Log.debug("skipping field Issue Key Searcher");
          fieldsMap.remove(customFieldId);
          continue;
        }
        field.put(JiraFieldTypes.NAME, fieldName);
        if (fieldDescription != null)
          field.put(JiraFieldTypes.DEFAULT_VALUE, fieldDescription);
        setFieldElements(field, groupValue);

        // register jira context
        IntKeySet contextFields = IntKeySet.of(pid, tid);
        IntKeySet oldContextFields = (IntKeySet) field.get(JiraFieldTypes.JIRA_CONTEXT_KEY);
        IntKeySet newContextFields = contextFields.union(oldContextFields);
        if (newContextFields != oldContextFields)
          field.put(JiraFieldTypes.JIRA_CONTEXT_KEY, newContextFields);
      }
    }
  }

  private Map findFilterSections(Document doc) {
    Map patterns = Collections15.hashMap();
    Element root = doc.getRootElement();
    // Reset for every document because this instance reads many pages, and findFieldName reads
    // this flag for the current page.
    newLayout = false;
    // The table layout takes precedence. The div sections are searched only when the tbody is
    // absent. In the div layout the issue attributes section contributes only inputs whose name
    // contains "labels".
    Element tbodyElement = XmlHelper.findElement(root, "tbody", "id", "navigator.filter.subheading.customfields");
    if (tbodyElement != null) {
      patterns.put(tbodyElement, customFieldPattern);
    } else {
      Element divElement = XmlHelper.findElement(root, "div", "id", "navigator-filter-subheading-customfields");
      if (divElement != null) {
        newLayout = true;
        patterns.put(divElement, customFieldPattern);
      }
      Element issueAttributesDiv = XmlHelper.findElement(root, "div", "id", "navigator-filter-subheading-issueattributes");
      if (issueAttributesDiv != null) {
        newLayout = true;
        patterns.put(issueAttributesDiv, labelsPattern);
      }
    }
    return patterns;
  }

  /**
   * @return map: custom field id => (map: field container => list of Elements that define the field)
   */
  private Map collectFieldGroups(Element root, Pattern pattern) {
    // matcher.find takes the first match inside the name. "customfield_10022:lessThan" groups
    // under "customfield_10022", and "custom_customfield_22" under "customfield_22". Containers
    // are kept in document order, and setFieldElements uses the first one.
    Map results = Collections15.hashMap();
    List inputs = XmlHelper.findElementsByTags(root, fieldTags);

    for (Iterator ix = inputs.iterator(); ix.hasNext();) {
      Element input = (Element) ix.next();
      String name = XmlHelper.getAttribute(input, "name", null, true);
      if (name == null)
        continue;
      Matcher matcher = pattern.matcher(name);
      if (!matcher.find())
        continue;
      Element container = findFieldContainer(input);
      // Inputs with no recognizable container are dropped, so every group holds at least one
      // input.
      if (container == null)
        continue;
      String customFieldId = matcher.group();
      Map fields = (Map) results.get(customFieldId);
      if (fields == null) {
        fields = Collections15.linkedHashMap();
        results.put(customFieldId, fields);
      }
      List inputs2 = (List) fields.get(container);
      if (inputs2 == null) {
        inputs2 = Collections15.arrayList();
        fields.put(container, inputs2);
      }
      inputs2.add(input);
    }
    return results;
  }

  private Element findFieldContainer(Element element) {
    // Looks for the nearest row first, then a field group, then a fieldset, with the limits 3, 2
    // and 2 passed to findAncestor. Returns null if none is found.
    Element container = XmlHelper.findAncestor(element, "tr", 3);
    if (container == null)
      container = XmlHelper.findAncestor(element, JiraConstants.FIELD_GROUP_DIV, 2);
    if (container == null)
      container = XmlHelper.findAncestor(element, JiraConstants.GROUP_FIELDSET, 2);
    return container;
  }

  /**
   * I: <input name="customfield_10090:1" id="customfield_10090:1" type="text" value="" size="40">
   * I: <label for="customfield_10090:1"><span title="Estimated time to finish issue">Time Estimate (hours)</span></label>
   *
   * I: <input name="customfield_10090:1" id="actual" type="text" value="" size="40">
   * I: <label for="actual"><span title="Effort spent for debugging">Actual</span></label>
   *
   * I: <input name="custom_customfield_22" id="custom-multiselect-22" title="Select one or many">
   * I: <label for="customfield_22"><span title="Select one or many">Multi Select</span></label>
   *
   * T: <input type="checkbox">
   * T: <label for="category_option_1"><span title="Category Option 1"> Category Option 1</span></label>
   *
   * T: <tr><td class="fieldLabelArea">
   * T: <label for="customfield_22:1:3"><span title="Select one or many">
   * </span></label></td><td class="fieldLabelArea"> or </td><td class="fieldLabelArea">
   * T: <label for="customfield_22:" class="collapse"><span title="Select one or many">All</span></label></td>
   */
  private String findFieldName(Element input, Element container, Element fieldGroup) {
    String inputId = XmlHelper.getAttribute(input, "id", null, false); // field id
    String inputName = XmlHelper.getAttribute(input, "name", null, false); // param name
    if (inputId == null) {
      inputId = inputName;
    } else if (inputName != null && inputId.length() > inputName.length()
      && inputId.startsWith(inputName) && inputId.charAt(inputName.length()) == '_')
    {
      // for composite fields the id may be name + '_' + secondary field id, e.g.
      // N: 'date_range'; I: 'date_range_lessThan'
      // so the id doesn't link with its label
      inputId = inputName;
    }
    Element label = null;
    // The new layout labels searcher sections with a "searcher-" prefix. If there is none, the
    // first span of the legend serves as the label.
    if (newLayout) {
      label = XmlHelper.findElement(container, "label", "for", "searcher-");
      if (label == null) {
        Element legend = XmlHelper.findChild(container, "legend");
        if (legend != null) {
          label = XmlHelper.findChild(legend, "span");
        }
      }
    }
    if (label == null)
      label = XmlHelper.findElement(fieldGroup, "label", "for", inputId);
    if (label == null) {
      // Composite ids carry a suffix after the colon. "customfield_10090:1" is retried as
      // "customfield_10090". A leading colon is ignored.
      int colon = inputId.indexOf(':');
      if (colon > 0)
        label = XmlHelper.findElement(fieldGroup, "label", "for", inputId.substring(0, colon));
    }
    if (label == null && newLayout) {
      label = XmlHelper.findElement(fieldGroup, "label", "for", "searcher-" + inputId);
    }
    String labelValue = null;
    if (label != null) {
      labelValue = XmlHelper.getText(label);
      // The colon is stripped before the range suffix, so "Due Date (before):" becomes "Due Date".
      // 9 and 8 are the lengths of " (before)" and " (after)".
      if (labelValue.endsWith(":"))
        labelValue = labelValue.substring(0, labelValue.length() - 1);
      if (labelValue.endsWith(" (before)")) {
        labelValue = labelValue.substring(0, labelValue.length() - 9);
      } else if (labelValue.endsWith(" (after)")) {
        labelValue = labelValue.substring(0, labelValue.length() - 8);
      }
      labelValue = labelValue.trim();
    }
    return labelValue;
  }

  /**
   * <div class="fieldDescription" id=""><span class="helpdefinition"></span></div>
   */
  private String findFieldDescription(Element container) {
    String result = null;
    // A "fieldDescription" div is preferred. Otherwise the first "description" div without an id
    // attribute is used.
    Element desc = XmlHelper.findElement(container, "div", "class", "fieldDescription");
    if (desc == null) {
      List<Element> elements = XmlHelper.findElements(container, "div", "class", "description");
      for (Element element : elements) {
        String id = XmlHelper.getAttribute(element, "id", null, false);
        if (id == null) {
          desc = element;
          break;
        }
      }
    }
    if (desc != null)
      result = XmlHelper.getText(desc);
    return result;
  }

  private void setFieldElements(FieldValues to, Map allGroups) {
    // Type detection looks only at the first container in document order. With several containers
    // their inputs are joined in that order.
    Element container = (Element) allGroups.keySet().iterator().next();
    List allGroupsList;
    if (allGroups.size() == 1) {
      allGroupsList = (List) allGroups.get(container);
    } else {
      allGroupsList = Collections15.arrayList();
      for (Iterator ii = allGroups.values().iterator(); ii.hasNext();) {
        List inputs = (List) ii.next();
        allGroupsList.addAll(inputs);
      }
    }
    detectFieldType(to, allGroupsList, container);
  }

  private void detectFieldType(FieldValues to, List fieldElements, Element container) {
    int count = fieldElements.size();
    // No elements means the field type is left unset.
    if (count == 0) {
      return;
    }
    Element first = (Element) fieldElements.get(0);
    String firstTag = first.getName();
    String type1 = XmlHelper.getAttribute(first, "type", null, false);
    // The first element decides radio or checkbox. setRadioOrCheckboxType then checks every
    // element against that type.
    if ("input".equalsIgnoreCase(firstTag) && "radio".equalsIgnoreCase(type1)) {
      setRadioOrCheckboxType(to, fieldElements, "radio", FieldType2.RADIO_BUTTONS);
    } else if ("input".equalsIgnoreCase(firstTag) && "checkbox".equalsIgnoreCase(type1)) {
      setRadioOrCheckboxType(to, fieldElements, "checkbox", FieldType2.CHECKBOXES);
    } else if (count == 1) {
      String tag = first.getName();
      if ("select".equalsIgnoreCase(tag)) {
        detectSelectType(to, first);
      } else if ("input".equalsIgnoreCase(tag)) {
        detectTextType(to, first, container);
      }
    } else if (count == 2) {
      // Despite its name, e0 is the second element; after the swap it holds the longer name.
      Element e0 = (Element) fieldElements.get(1);
      String n0 = XmlHelper.getAttribute(first, "name", "", true);
      String n1 = XmlHelper.getAttribute(e0, "name", "", true);
      // Orders the pair so n0 is the shorter name. Example: "customfield_10050" and
      // "customfield_10050:1" give a cascading select, "customfield_11170" and
      // "customfield_11170Select" give a user picker. ":lessThan" is shorter than ":greaterThan",
      // so after the swap n0 is the lessThan select.
      if (n1.length() < n0.length()) { // swap n0 and n1
        String t = n1;
        n1 = n0;
        n0 = t;
        Element e = e0;
        e0 = first;
        first = e;
      }
      // number range:
      // T: <tr><td class="fieldLabelArea">
      // S: <select onfocus="window.status='';return true;" name="customfield_10022:lessThan"
      // id="customfield_10022:lessThan" multiple><option value="-1">All</option><option value="1">1.0</option>
      // S: <select title="Select multiple versions" size="6" id="customfield_10022:lessThan" name="customfield_10022:lessThan" multiple="">
      // T: </td><td class="fieldLabelArea"> and </td><td class="fieldLabelArea">
      // S: <select onfocus="window.status='';return true;" name="customfield_10022:greaterThan"
      // id="customfield_10022:greaterThan" multiple><option value="-1">All</option><option value="2">2.0</option>
      if ((n0 + ":1").equals(n1)) {
        // cascading select
        detectCascadingSelect(to, first, e0);
      } else if (n0.endsWith(":lessThan") && n1.endsWith(":greaterThan")) {
        // number fields
        to.put(JiraFieldTypes.FIELD_TYPE_KEY, FieldType2.NUMBER_RANGE);
      } else if ((n0 + "Select").equals(n1)) {
        // User picker field
        // T: <input type="text" name="customfield_11170" id="customfield_11170" size="30" autocomplete="off" value="" readonly="readonly">
        // T: <input type="hidden" name="customfield_11170Select" id="customfield_11170Select">
        // T: <a id="customfield_11170-trigger" class="clps-trigger" href="#">&nbsp;</a>
        // S: <script type="text/javascript">...jira.widget.autocomplete.AjaxAutocomplete...
        to.put(JiraFieldTypes.FIELD_TYPE_KEY, FieldType2.USER);
      } else {
        assert false : XmlHelper.toDebugString(first) + "\n\n" + XmlHelper.toDebugString(e0);
      }
    } else if (count == 4) {
      // date field
      // T: <tr><td class="fieldLabelArea" id="duedateContainerLabel">
      // T: <div nowrap><div class="date-popup-trigger-container">
      // I: <input type="text" id="duedate" name="duedate" size="11">
      // T: <br>
      // T: <a id="duedate_previous" href="#">Previous</a>
      // T: <a id="duedate_next" href="#">Next</a>
      // T: <a id="duedate_after" href="#">After</a>
      // T: <a id="duedate_before" href="#">Before</a>
      // T: &nbsp;
      // S: <script type="text/javascript">...
      Set names = collectSearchNames(fieldElements);
      if (names.contains("after") && names.contains("before") && names.contains("previous") && names.contains("next")) {
        detectDateType(to, container);
      } else {
        assert false : XmlHelper.toDebugString(first);
      }
    } else {
      assert false : XmlHelper.toDebugString(first);
    }
  }

  private void detectSelectType(FieldValues to, Element select) {
    String multiple = XmlHelper.getAttribute(select, "multiple", null, false);
    // Only "multiple", "yes" and an empty value count, ignoring case. A missing attribute gives a
    // single selection.
    boolean isMultiple = "multiple".equalsIgnoreCase(multiple) || "yes".equalsIgnoreCase(multiple)
      || "".equals(multiple);
    boolean isJustOptions = false;
    boolean isProject = false;
    boolean isVersion = false;
    boolean detected = false;

    List allowedValues = Collections15.arrayList();

    // S: <select name="pid" id="pid" class="project-picker" multiple="yes">
    // S: <select title="Select version(s)" name="customfield_10041" id="customfield_10041" multiple="">
    // S: <select name="customfield_11033" id="customfield_11033" title="Select one or many" multiple="multiple">
    // S: <select name="fixfor" id="fixfor" class="select-multiple" multiple="yes">

    // <optgroup label="Unreleased Versions"> - version picker (custom field)
    Element ugroup =  XmlHelper.findElement(select, "optgroup", "label", "Unreleased Versions");
    // A select with an "Unreleased Versions" optgroup is a version picker before any option is
    // read.
    if (ugroup != null) {
      detected = true;
      isVersion = true;
    }

    List options = XmlHelper.findElements(select, "option");
    for (Iterator ii = options.iterator(); ii.hasNext();) {
      Element option = (Element) ii.next();
      String value = XmlHelper.getAttribute(option, "value", null, false);
      if (value == null || value.length() == 0)
        continue;
      // is actual id
      int id = Util.toInt(value, Integer.MAX_VALUE);
      if (id < 0) {
        // not a simple id, probably "' + componentArray[0].assignee.name + '"
        /*
        S: <select multiple name="versions" id="versions" class="shrunk-multi-select">
        S: <select multiple name="components" id="components" class="shrunk-multi-select">
        S: <select multiple name="assignee" id="assignee" class="shrunk-multi-select" title="Assign to the version(s) selected below">
        S: <select multiple name="fixVersions" id="fixVersions" class="shrunk-multi-select" title="Assign to the version(s) selected below">
        T: <option value="' + componentArray[0].assignee.name + '">...
        */
        continue;
      }
      // Values are collected before the detection shortcuts, so every non-negative option ends up
      // in the list even after the type is decided.
      allowedValues.add(value);
      if (detected) {
        // a decision is already made; continue to detect all possible values that a user would want to choose
        continue;
      }
      String name = XmlHelper.getText(option);
      if (value.equals(name)) {
        // just an option
        isJustOptions = true;
        detected = true;
        continue;
      }
      // name/id don't match; it's either a project or a version list with duplicate names
      if (Util.toInt(value, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
        Log.warn("value/name don't match: [" + value + "][" + name +
          "] (http://tracker.example/show_bug.cgi?id=875)");
        continue;
      }

      boolean reason = false;
      // check if the same value exists in the option group
      List options2 = XmlHelper.findElements(option.getDocument().getRootElement(), "option", "value", value);
      for (Iterator it = options2.iterator(); it.hasNext();) {
        Element o2 = (Element) it.next();
        if (o2 == option)
          continue;
        String n2 = XmlHelper.getText(o2);
        if (!name.equals(n2))
          continue;
        // name matches

        // todo this detects project picker and version picker "approximately", but not exactly
        // better approach is to search by entire page

        Element parent = o2.getParentElement();
        if (parent == null) {
          assert false : o2;
          continue;
        }
        String selectName = XmlHelper.getAttribute(parent, "name", null, true);
        if (selectName == null)
          continue;
        if ("pid".equalsIgnoreCase(selectName)) {
          isProject = true;
          detected = true;
          reason = true;
          break;
        } else if ("fixfor".equalsIgnoreCase(selectName) || "version".equalsIgnoreCase(selectName)) {
          isVersion = true;
          detected = true;
          reason = true;
          break;
        }
      }
      // No other option with matching value and text was found on a pid, fixfor or version select,
      // so a version picker is assumed.
      if (!reason) {
        isVersion = true;
        detected = true;
      }
    }

    // Project wins over version. The collected option values are stored only for plain selections.
    if (isProject) {
      to.put(JiraFieldTypes.FIELD_TYPE_KEY, FieldType2.PROJECT_PICKER);
    } else if (isVersion) {
      to.put(JiraFieldTypes.FIELD_TYPE_KEY, FieldType2.VERSION_PICKER);
    } else {
      if (!isJustOptions)
        Log.warn("field type [" + select.getName() + "] is not detected, assuming custom selection");
      to.put(JiraFieldTypes.FIELD_TYPE_KEY,
        isMultiple ? FieldType2.SINGLE_OR_MULTIPLE_SELECTION : FieldType2.SINGLE_SELECTION);
      to.put(JiraFieldTypes.FIELD_OPTIONS_KEY, allowedValues);
    }
  }

  private void detectTextType(FieldValues to, Element field, Element container) {
    // textual field
    FieldType2 type = FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER;
    // The user picker test runs before the group picker test, so a container matching both is a
    // user picker.
    if (isUserPicker(container)) {
      type = FieldType2.USER;
    } else if (isGroupPicker(field, container)) {
      type = FieldType2.GROUP;
    }
    to.put(JiraFieldTypes.FIELD_TYPE_KEY, type);
  }

  private boolean isUserPicker(Element container) {
    if (XmlHelper.findElement(container, "a", "class", "user-popup-trigger") != null)
      return true;

    Iterator scripts = XmlHelper.descendants(container, "script");
    while (scripts.hasNext()) {
      Element script = (Element) scripts.next();
      // S: <script type="text/javascript">
      // new jira.widget.autocomplete.AjaxAutocomplete({
      // formName: document.getElementById('issue-filter'),
      // controller: 'UserPickerBrowser',
      // pageSize: 50,
      // textInputId: 'customfield_10068',
      // menuId: 'customfield_10068_menu',
      // keepAppearanceStyle : true,
      // multiselect: { sep: ',', allowSame: false}
      // });

      // jira.widget.autocomplete.AjaxAutocomplete
      String text = XmlHelper.getContent(script, true);
      text = text.trim();
      if (text.indexOf("UserPickerBrowser") >= 0)
        return true;
    }

    return false;
  }

  private boolean isGroupPicker(Element field, Element fieldGroup) {
    if (FormUtils.hasClass(field, "grouppickerfield"))
      return true;

    Iterator it = XmlHelper.descendants(fieldGroup, "a");
    while (it.hasNext()) {
      Element lnk = (Element) it.next();
      String href = XmlHelper.getAttribute(lnk, "href", "", false);
      if (href.indexOf("GroupPickerBrowser") >= 0)
        return true;
    }
    return false;
  }

  // todo expand checkboxes or use "check all" link

  /**
   * I: <input type="radio" name="customfield_10001" id="customfield_10001_1" value="Grau">
   * T: <label for="customfield_10001_1">Grau</label><br>
   */
  private void setRadioOrCheckboxType(FieldValues to, List fieldElements, String type, FieldType2 fieldType) {
    List allowedValues = Collections15.arrayList();
    for (Iterator ii = fieldElements.iterator(); ii.hasNext();) {
      Element input = (Element) ii.next();
      String t1 = XmlHelper.getAttribute(input, "type", null, false);
      if (!"input".equalsIgnoreCase(input.getName()) || !type.equalsIgnoreCase(t1)) {
        assert false : XmlHelper.toDebugString(input);
        continue;
      }
      String value = XmlHelper.getAttribute(input, "value", "", true);

      // todo beware when values collide

      if (value.length() > 0 && !"-1".equals(value)) {
        allowedValues.add(value);
      }
    }
    to.put(JiraFieldTypes.FIELD_TYPE_KEY, fieldType);
    to.put(JiraFieldTypes.FIELD_OPTIONS_KEY, allowedValues);
  }

  /**
   * Reads a two-level cascading select: the root select holds the first level values,
   * the leaf select holds the second level values, each group starting with a "-1" (None) option.
   */
  private void detectCascadingSelect(FieldValues to, Element root, Element leaf) {
    Map hierarchy = Collections15.linkedHashMap();
    // Cascading options are read in two passes. The root's "-1" (None) option sets this flag, so
    // the leaf's first "-1" is consumed without opening a group. After that, each further "-1" in
    // the leaf opens the next root entry in document order. Example: root -1, 10 "A", 20 "B" with
    // leaf -1, -1, 11, 12, -1, 21 gives A: [11, 12] and B: [21].
    boolean first = false;
    // Every root entry starts with this one shared empty list. The check by identity at the group
    // opening relies on that, so each entry must be given its own new list before values are
    // added.
    List nil = Collections15.emptyList();

    // ~ 'id:name' => list of values
    for (Iterator ii = XmlHelper.findElements(root, "option").iterator(); ii.hasNext();) {
      Element option = (Element) ii.next();
      String idString = XmlHelper.getAttribute(option, "value", null, false);
      int id = Util.toInt(idString, Integer.MIN_VALUE);
      if (id == -1) {
        // None on root
        first = true;
      } else if (id >= 0) {
        // other values
        hierarchy.put(ComponentPair.of(id, XmlHelper.getText(option)), nil);
      }
    }

    // fill 'id:name' => list of values
    Iterator entries = hierarchy.entrySet().iterator();
    List secondLevelValues = null;
    for (Iterator io = XmlHelper.findElements(leaf, "option").iterator(); io.hasNext();) {
      Element option = (Element) io.next();
      String idString = XmlHelper.getAttribute(option, "value", null, false);
      int id = Util.toInt(idString, Integer.MIN_VALUE);
      if (id == -1) {
        if (first) {
          first = false;
        } else if (entries.hasNext()) {
          Map.Entry entry = (Map.Entry) entries.next();
          assert entry.getValue() == nil; // make sure that list was not initialized
          secondLevelValues = Collections15.arrayList();
          entry.setValue(secondLevelValues);
        } else {
          assert false : XmlHelper.toDebugString(root) + "\n\n" + XmlHelper.toDebugString(leaf);
          break;
        }
      }
      if (id >= 0) {
        if (secondLevelValues == null) {
          // Leaf values with a non-negative id that come before any group is opened have no root
          // entry to join and are dropped.
          assert false : XmlHelper.toDebugString(root) + "\n\n" + XmlHelper.toDebugString(leaf);
          continue;
        }
        String name = XmlHelper.getText(option);
        name = name.trim();
        secondLevelValues.add(ComponentPair.of(id, name));
      }

    }
    // Every root entry should have received a group by now. Entries left over keep the shared
    // empty list.
    assert !entries.hasNext() : XmlHelper.toDebugString(root) + "\n\n" + XmlHelper.toDebugString(leaf);

    to.put(JiraFieldTypes.FIELD_TYPE_KEY, FieldType2.CASCADING_SELECT);
    to.put(JiraFieldTypes.CASCADING_OPTIONS_KEY, hierarchy);
  }

  /**
   * Collects the name suffixes after the colon, e.g. "after" for name="customfield_10090:after".
   */
  private Set collectSearchNames(List fieldElements) {
    // Names without a colon, or with the colon first, are skipped. "customfield_10090:after" gives
    // "after". A name with a different prefix from the first one is skipped.
    if (fieldElements == null || fieldElements.size() == 0)
      return Collections15.emptySet();
    Set names = Collections15.linkedHashSet();
    String prefix = null;
    for (Iterator ii = fieldElements.iterator(); ii.hasNext();) {
      Element element = (Element) ii.next();
      String name = XmlHelper.getAttribute(element, "name", "", true);
      if (name.length() <= 0)
        continue;
      int indexColon = name.indexOf(':');
      if (indexColon <= 0)
        continue;
      String p = name.substring(0, indexColon);
      String suffix = name.substring(indexColon + 1);
      if (prefix == null)
        prefix = p;
      else {
        if (!prefix.equals(p)) {
          assert false : prefix + " " + name;
          continue;
        }
      }
      names.add(suffix);
    }
    return names;
  }

  /**
   * 1- Params per field
   * S: <fieldset class="hidden datepicker-params">
   * I: <input type="hidden" value="dd/MMM/yy" title="dateFormat">
   * I: <input type="hidden" value="false" title="showsTime">
   * I: <input type="hidden" value="24" title="timeFormat">
   * I: <input type="hidden" value="Select a date (dd/MMM/yy)" title="i18n.select_r_date">
   * I: <input type="hidden" value="Clear the date" title="i18n.clear_date">
   * I: <input type="hidden" value="First" title="i18n.first">
   * I: <input type="hidden" value="Monday" title="i18n.weekstart-standardmonth">
   * I: <input type="hidden" value="First" title="i18n.week">
   * I: <input type="hidden" value="yy/mm/dd" title="i18n.tooltip_dateformat">
   * I: <input type="hidden" value="Today" title="i18n.today">
   * I: <input type="hidden" value="Today" title="i18n.tooltip_gototoday">
   * I: <input type="hidden" value="Previous year" title="i18n.tooltip_prevyear">
   * I: <input type="hidden" value="Next year" title="i18n.tooltip_nextyear">
   * I: <input type="hidden" value="Previous month" title="i18n.tooltip_prevmonth">
   * I: <input type="hidden" value="Next month" title="i18n.tooltip_nextmonth">
   * I: <input type="hidden" value="10" title="calStep">
   * I: <input type="datetime-patterns" value="yyyy/MM/dd, yyyy/MM/dd hh:mm a, yyyy/MMM/dd, yyyy/MMM/dd hh:mm a, yyyy/MM/dd hh:mm, yyyy/MM/dd hh:mm:ss a, yyyy/MM/dd hh:mm:ss, yyyy-MM-dd, yyyy-MM-dd hh:mm a, yyyy-MM-dd hh:mm, yyyy-MM-dd hh:mm:ss a, yyyy-MM-dd hh:mm:ss, MM/dd/yyyy, MM/dd/yyy hh:mm a, MM/dd/yyy hh:mm, MM/dd/yyy hh:mm:ss a, MM/dd/yyy hh:mm:ss, dd/MMM/yy, dd/MMM/yy hh:mm a, dd/MMM/yy hh:mm, dd/MMM/yy hh:mm:ss a, dd/MMM/yy hh:mm:ss,
   * dd
   * MMM dd, HH:mm">
   * </fieldset>
   * I: <input type="hidden" id="createdDate-datepicker-params" value="Jira.CalendarParams"> // same for all in the page
   * <p/>
   * 2- Calendar.setup(im, {...trigger: duedate-trigger--1})
   * S: <script type="text/javascript">
   * Calendar.setup(Object.extend(new jira.DynamicCalendar("dd/MMM/yy"), {
   * i18n: $("createdDate-datepicker-params"),
   * inputField:
   * "createdDate"
   * ,trigger:
   * "createdDate-trigger"
   * ,ifFormat: "%d/%b/%y",daFormat: "%Y/%m/%d",onUpdate:jira.DatePicker.onDateUpdate}));
   * </script>
   * <p/>
   * 3- Calendar.setup(im, {... trigger: "customfield_10101:1-trigger ...
   * S: <script type="text/javascript">
   * Calendar.setup(Object.extend(new jira.DynamicCalendar("dd/MMM/yy hh:mm"), {
   * i18n: $("customfield_10101-datepicker-params"),
   * inputField:
   * "customfield_10101:1"
   * ,trigger:
   * "customfield_10101:1-trigger"
   * ,daFormat: "%Y/%m/%d %H:%M:%S",ifFormat: "%d/%b/%y %H:%M",showsTime: true,timeFormat: "24",onUpdate:jira.DatePicker.onDateUpdate}));
   * </script>
   * <p/>
   * 4- Example of day-popup.js is used
   * S: <script language="JavaScript">
   * document.getElementById('customfield_10036:1-trigger').href="javascript:show_calendar_time('project_main_form','customfield_10036:1','dd/MMM/yy','24')";
   * </script>
   * <p/>
   * 5- Example of no date:
   * S: <script type="text/javascript">
   * document.getElementById('customfield_10104:1-trigger').onclick = function() {return false;};
   * </script>
   */
  private void detectDateType(FieldValues to, Element container) {
    // Detectors run in order, and the first non-null answer wins. If none answers, the field is
    // treated as date only.
    Boolean timeField = detectDatePickerParams(container);
    if (timeField == null)
      timeField = detectCalendarSetup(container);
    if (timeField == null)
      timeField = detectShowsTime(container);
    if (timeField == null)
      timeField = detectCalendarPicker(container);
    if (timeField == null) {
      Log.warn("cannot determine date/time field");
      timeField = false;
    }
    FieldType2 type = timeField ? FieldType2.DATE_TIME : FieldType2.DATE;
    to.put(JiraFieldTypes.FIELD_TYPE_KEY, type);
  }

  /**
   * 1-
   */
  private Boolean detectDatePickerParams(Element container) {
    Element paramsFieldset = XmlHelper.findElement(container, "fieldset", "class", "hidden datepicker-params");
    if (paramsFieldset != null) {
      Element showsTime = XmlHelper.findElement(paramsFieldset, "input", "title", "showsTime");
      if (showsTime != null) {
        String timeValue = XmlHelper.getAttribute(showsTime, "value", null, false);
        // "true" in any case means a time field. A params fieldset without a showsTime input means
        // date only.
        return Boolean.valueOf("true".equalsIgnoreCase(timeValue));
      } else {
        return Boolean.FALSE;
      }
    }
    return null;
  }

  /**
   * 2-
   */
  private Boolean detectCalendarSetup(Element container) {
    Iterator scripts = XmlHelper.descendants(container, "script");
    while (scripts.hasNext()) {
      Element script = (Element) scripts.next();
      String text = XmlHelper.getContent(script, true);
      int indexSetup = text.indexOf("Calendar.setup(");
      if (indexSetup >= 0) {
        String setupText = text.substring(indexSetup);
        // Only the first script containing Calendar.setup decides. It needs both showsTime and
        // timeFormat to count as a time field.
        return setupText.contains("showsTime") && setupText.contains("timeFormat");
      }
    }
    return null;
  }

  /**
   * 3-
   */
  private Boolean detectShowsTime(Element container) {
    Iterator scripts = XmlHelper.descendants(container, "script");
    while (scripts.hasNext()) {
      Element script = (Element) scripts.next();
      String text = XmlHelper.getContent(script, true);
      int indexShowsTime = text.indexOf("showsTime");
      if (indexShowsTime < 0)
        continue;
      int indexEnd = indexShowsTime + "showsTime".length();
      // Reads up to the first ',', ')' or '}' after showsTime. "showsTime: true,timeFormat" gives
      // "showsTime: true", which is true. Only the first script that mentions showsTime decides.
      for (; indexEnd < text.length(); indexEnd++) {
        char c = text.charAt(indexEnd);
        if (c == ',' || c == ')' || c == '}')
          break;
      }
      String timeText = text.substring(indexShowsTime, indexEnd);
      timeText = Util.lower(timeText);
      return timeText.contains("true");
    }
    return null;
  }

  /**
   * 4-
   */
  private Boolean detectCalendarPicker(Element container) {
    Element dayPopupCall = XmlHelper.findElement(container, "a", "class", "calendarPicker");
    if (dayPopupCall != null) {
      // href="javascript:show_calendar_time('project_main_form','createdDate','d/M/yy','24')"
      // href="javascript:show_calendar('startdatemain','%d/%b/%y')"
      String href = XmlHelper.getAttribute(dayPopupCall, "href", "", true);
      // show_calendar_time( means date and time. Plain show_calendar( means date only.
      return href.contains("show_calendar_time(");
    }
    return null;
  }
}
