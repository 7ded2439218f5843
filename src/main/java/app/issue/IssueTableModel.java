package app.issue;

import javax.swing.table.DefaultTableModel;

/**
 * The table of the issues that a search or a query shows, one issue a row.
 */
public class IssueTableModel extends DefaultTableModel {
}
