/*
 * Groups issues for joint editing and answers whether they share what a batch edit needs: one
 * field context, one project value, one connection and one parent key. fromIssues is the checked
 * way to build a group. The getCommon methods scan all issues and return null on the first
 * mismatch. They cache a found result in the matching field, but a failed lookup is repeated on
 * each call. isEditable and isSupported combine these checks with per-issue parent state and the
 * server version.
 */
package app.issue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A set of issues that can be edited at once.
 */
class IssueGroup {
	private final CreateRequest[] issues;
	private final IssueFieldContext context;

	private IssueSource project = null;
	private FieldValue2 commonGroup = null;
	private String commonName = null;
	private static final JiraVersion2 minVersion = JiraVersion2.parse("3.9");

	public IssueGroup(List group, IssueFieldContext context) {
		this.context = context;
		this.issues = (CreateRequest[]) group.toArray(new CreateRequest[group.size()]);
	}

	public static IssueGroup fromIssues(List issues) {
		IssueFieldContext context = null;
		// Issues whose connection is not an IssueSource are skipped. Every issue that does have
		// one must share the same field context and carry a non-empty key, otherwise no group is
		// made.
		for (Iterator it = issues.iterator(); it.hasNext();) {
			CreateRequest issue = (CreateRequest) it.next();
			Connection container = issue.getConnection();
			if (!(container instanceof IssueSource))
				continue;
			IssueSource project = (IssueSource) container;

			IssueFieldContext ctx = project.getFieldContext();
			if (context != null && context != ctx)
				return null;
			context = ctx;
			IssueFieldSet fields = ctx.getFields();
			FieldValue2 group = (FieldValue2) issue.getValue(fields.project);

			String name = (String) issue.getValue(fields.key);
			if (name == null || name.length() == 0)
				return null;
		}
		// A list with no IssueSource issue, including an empty list, gives no context and so no
		// group.
		if (context == null)
			return null;
		IssueGroup group = new IssueGroup(issues, context);
		// The group also needs a common parent key. Issues that all lack parents share "" and
		// pass; two different parent keys fail.
		if (group.getCommonKey() == null)
			return null;
		return group;
	}

	public List getIssues() {
		return Arrays.asList(issues);
	}

	public IssueFieldContext getContext() {
		return context;
	}

	public boolean hasCommonKey() {
		String commonKey = getCommonKey();
		return commonKey != null && commonKey.length() > 0;
	}

	public FieldValue getCommonProject() {
		FieldValue2 group = getCommonGroup();
		return group != null ? group.getFieldValue() : null;
	}

	public FieldValue2 getCommonGroup() {
		if (commonGroup != null)
			return commonGroup;
		IssueFieldSet fields = context.getFields();
		FieldValue2 result = null;
		CreateRequest[] issues = this.issues;
		for (int i = 0; i < issues.length; i++) {
			CreateRequest request = issues[i];
			FieldValue2 group = (FieldValue2) request.getValue(fields.project);
			// A single issue without a project value means the whole group has no common project.
			if (group == null)
				return null;
			if (result == null)
				result = group;
			else if (!result.equals(group))
				return null;
		}
		if (result != null)
			commonGroup = result;
		return result;
	}

	public IssueSource getCommonContainer() {
		if (project != null)
			return project;
		IssueSource commonProject = null;
		for (int i = 0; i < issues.length; i++) {
			CreateRequest issue = issues[i];
			Connection first = issue.getConnection();
			// Connections are compared by identity, so two equal but distinct connection objects
			// count as different.
			if (first == null || !(first instanceof IssueSource))
				return null;
			if (commonProject == null)
				commonProject = (IssueSource) first;
			else if (commonProject != first)
				return null;
		}
		project = commonProject;
		return commonProject;
	}

	public boolean isEditable() {
		if (getCommonGroup() == null)
			return false;
		if (getCommonKey() == null)
			return false;
		if (getCommonContainer() == null)
			return false;
		for (int i = 0; i < issues.length; i++) {
			CreateRequest issue = issues[i];
			// Any issue with a parent set blocks the batch edit, even when the group has a common
			// key.
			if (ParentTaskUtil.isParentSet(issue))
				return false;
		}
		return true;
	}

		public boolean isSupported() {
				IssueSource commonContainer = getCommonContainer();
				if (commonContainer == null)
						return false;
				JiraContext jiraContext = (JiraContext) commonContainer.getCoreContext();
				JiraVersion2 minimalVersionToSupported = minVersion;
				JiraVersion2 version = jiraContext.getNavigator();
				// An unknown version (null) is not treated as too old; only a version known to be
				// before minVersion rejects the group.
				if (version != null && version.isBefore(minimalVersionToSupported))
						return false;
				return isEditable();
		}

	public String getCommonKey() {
		if (commonName != null)
			return commonName;
		String common = null;
		for (int i = 0; i < issues.length; i++) {
			CreateRequest issue = issues[i];
			// Each issue contributes the key of its first valid parent link, or "" when it has
			// none. For example, parents A-1, A-1 and none give "A-1", "A-1", "", and the method
			// returns null at the third issue.
			List links = (List) issue.getValue(context.getFields().parent);
			ItemDescriptor first = IssueLinkService.firstValid(links);
			String name = first != null ? first.getKey() : "";
			if (common == null)
				common = name;
			else if (!common.equals(name))
				return null;
		}
		// With no issues, common stays null and nothing is cached.
		if (common != null)
			commonName = common;
		return common;
	}

	public boolean matchesName(String newName) {
		IssueFieldSet fields = context.getFields();
		CreateRequest[] issues = this.issues;
		for (int i = 0; i < issues.length; i++) {
			CreateRequest issue = issues[i];
			String name = (String) issue.getValue(fields.key);
			// Returns true as soon as any issue has no key or has exactly newName; a group with no
			// issues gives false.
			if (name == null || name.length() == 0 || name.equals(newName))
				return true;
		}
		return false;
	}

	public boolean hasFlag() {
		FilterOperator attr = context.getFields().type;
		CreateRequest[] issues = this.issues;
		for (int i = 0; i < issues.length; i++) {
			CreateRequest issue = issues[i];
			FieldValue2 value = (FieldValue2) issue.getValue(attr);
			// True when at least one issue's type value is accepted by SelectableItem.FACTORY.
			if (SelectableItem.FACTORY.accepts(value))
				return true;
		}
		return false;
	}

	public boolean isCommonFlag() {
		IssueSource commonContainer = getCommonContainer();
		if (commonContainer == null)
			return false;
		JiraContext jiraContext = (JiraContext) commonContainer.getCoreContext();
		JiraVersion2 minimalVersionToSupported = minVersion;
		JiraVersion2 version = jiraContext.getNavigator();
		// A known version at or above minVersion is enough. Otherwise, including when the version
		// is unknown, all issues must agree on the flag.
		return version != null && version.isAtLeast(minimalVersionToSupported) || hasUniformFlag();
	}

	private boolean hasUniformFlag() {
		Boolean commonFlag = null;
		FilterOperator flagAttr = context.getFields().type;
		CreateRequest[] issues = this.issues;
		for (int i = 0; i < issues.length; i++) {
			CreateRequest issue = issues[i];
			FieldValue2 fieldValue = (FieldValue2) issue.getValue(flagAttr);
			boolean flag = SelectableItem.FACTORY.accepts(fieldValue);
			// The boxed Boolean lets the first issue set the reference value; with no issues the
			// result is true.
			if (commonFlag == null)
				commonFlag = flag;
			else if (flag != commonFlag.booleanValue())
				return false;
		}
		return true;
	}
}
