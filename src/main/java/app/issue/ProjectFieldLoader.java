/*
 * Fills per-project component and version lists from each project's navigator document. Rows
 * without a numeric id or a key are skipped, as are projects whose document cannot be loaded. The
 * method reads each matching select's options into a ProjectGroup and hands it to setServerInfo.
 * When no select is found, the data type is only marked as loaded, which treats it as empty.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class ProjectFieldLoader {
    static void importComponents(DocumentSource source, List data) {
        for(FieldValues row : (List<FieldValues>) data) {
            // An unparsable id becomes -1 and is skipped.
            int id = Util.toInt((String)row.get(ProjectFields.ID), -1);
            if (id < 0) {
                continue;
            }

            String key = (String)row.get(ProjectFields.PROJECT_KEY);
            if (key == null) {
                continue;
            }

            Document doc = source.getNavigatorDocument(Integer.valueOf(id), null);
            if(doc == null) {
                Log.debug("cannot load components for project " + key);
                continue;
            }

            // find suitable select
            Element select = XmlHelper.findElement(doc.getRootElement(),
                    "select", "name", "component");

            // populate
            if(select != null) {
                ProjectGroup group = new ProjectGroup(ServerDataType.COMPONENTS, key);
                for(Element option : (List<Element>)XmlHelper.findElements(select, "option")) {
                    String value = XmlHelper.getAttribute(option, "value", null, false);
                    if (value == null) {
                        continue;
                    }
                    int optionId = Util.toInt(value, Integer.MIN_VALUE);
                    // Non-numeric values and -1 are skipped. Valid ids are kept as their original
                    // string.
                    if(optionId == Integer.MIN_VALUE || optionId == -1) {
                        continue;
                    }
                    String name = XmlHelper.getText(option);
                    FieldValues item = new FieldValues();
                    item.put(DefaultLinkView.ID, value);
                    item.put(DefaultLinkView.NAME, name);
                    group.addEntry(item);
                }
                source.setServerInfo(group);
            } else {
                // record absence
                Log.warn("cannot find components for project " + key +
                        ", assuming no components defined");
                // Unlike a missing document, a missing select still marks the type as loaded.
                source.markLoaded(ServerDataType.COMPONENTS);
            }

        }
    }

    static void importVersions(DocumentSource source, List projects) {
        for (FieldValues project : (List<FieldValues>) projects) {
            int id = Util.toInt((String)project.get(ProjectFields.ID), -1);
            if (id < 0) {
                continue;
            }

            String key = (String)project.get(ProjectFields.PROJECT_KEY);
            if (key == null) {
                continue;
            }

            Document doc = source.getNavigatorDocument(Integer.valueOf(id), null);
            if (doc == null) {
                Log.warn("cannot load versions for project " + key);
                continue;
            }

            // find suitable select
            Element select = XmlHelper.findElement(doc.getRootElement(), "select", "name", "version");

            // populate
            if(select != null) {
                ProjectGroup group = new ProjectGroup(ServerDataType.VERSIONS, key);
                List options = XmlHelper.findElements(select, "option");
                // Each project gets its own band of sequence numbers. Example: id 10234 gives 234,
                // so sign is 2340000.
                int delta = id % 10000;
                long sign = 10000 * delta;
                boolean dir = true;
                // The starting point is at least 5000, which leaves room to count down or up from
                // the middle.
                int max = Math.max(options.size(), 5000);
                long value = max;
                for (Element option : (List<Element>) options) {
                    String vid = XmlHelper.getAttribute(option, "value", null, false);
                    if (vid == null) {
                        continue;
                    }
                    // negative marker options restart the ordering around max and set its direction
                    switch (Util.toInt(vid, Integer.MIN_VALUE)) {
                        // -3 starts a released run that counts down from max-1, and -2 starts an
                        // unreleased run that counts up from max+1. Example with max 5000 and sign
                        // 2340000: for -3, v1, v2, -2, v3 the sequences are 2344999, 2344998 and
                        // 2345001.
                        case -3: dir = true; value = max - 1; continue;
                        case -2: dir = false; value = max + 1; continue;
                        case Integer.MIN_VALUE:
                        case -1: continue;
                    }

                    String name = XmlHelper.getText(option);
                    FieldValues item = new FieldValues();
                    item.put(VersionFields.ID, vid);
                    item.put(VersionFields.NAME, name);
                    item.put(VersionFields.ARCHIVED, Boolean.valueOf(false));
                    // Options before any marker count as released and start at max itself.
                    item.put(VersionFields.RELEASED, Boolean.valueOf(dir));
                    long i = value + sign;
                    item.put(VersionFields.SEQUENCE, Long.valueOf(i));
                    value += dir ? -1 : 1;
                    group.addEntry(item);
                }
                source.setServerInfo(group);
            } else {
                // record absence
                Log.warn("cannot find versions for project " + key +
                        ", assuming no versions defined");
                source.markLoaded(ServerDataType.VERSIONS);
            }
        }
    }
}
