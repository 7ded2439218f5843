/*
 * Picks a default project and issue type for a new issue from values saved in a per-source
 * Storage. presetDefault loads the last project id and a per-project type map, using a separate
 * map for sub-tasks, and falls back to the first project and to the page state's first match.
 * fillDefaults passes the current project, type and sub-task flag to a ProjectTypeStorer run on
 * this owner's background executor.
 */
package app.issue;

import java.util.List;
import java.util.Map;

import org.almworks.util.Log;

class ProjectTypeResolver {
	final Storage issueStore;
	private final IssueFieldSet context;
	private final IssueFieldContext settings;
	private final IssueSource project;
	private static final String projectIdField = "projectId";
	private static final String typesByProjectField = "typesByProject";
	private static final String subtypesByProjectField = "subtypesByProject";

	/**
	 * Parent storage key; create adds the source id beneath it, so each source keeps its own
	 * defaults.
	 */
	private static final StorageKey newIssueKey = new StorageKey(null, "newJiraIssue");

	public ProjectTypeResolver(Storage store, IssueFieldSet fields, IssueSource uiOperation) {
		this.issueStore = store;
		this.context = fields;
		this.settings = uiOperation.getFieldContext();
		this.project = uiOperation;
	}

	public void presetDefault(SessionContext request) {
		ColumnValue project = findProject();
		if (project == null)
			return;
		context.project.setValue(request, project);

		// Whether the request has a parent selects the sub-task type map.
		ColumnValue type = resolveType(project, ParentTaskUtil.hasParent(request));
		// When no type resolves, the project stays set and the type is left untouched.
		if (type == null)
			return;

		context.type.setValue(request, type);
	}

	public void fillDefaults(SessionContext request) {
		FieldValue2 project = (FieldValue2) context.project.getValue(request);
		FieldValue2 type = (FieldValue2) context.type.getValue(request);
		boolean subIssue = ParentTaskUtil.hasParent(request);
		BackgroundExecutor.forOwner(this).execute(new ProjectTypeStorer(this, project, type, subIssue));
	}

	private ColumnValue resolveType(ColumnValue project, boolean subIssue) {
		MapValueHolder typesByProject = getProjectTypes(subIssue);
		if (typesByProject != null) {
			// The map is keyed by project id and holds a type name, which is looked up among the
			// type binding's variants. Once a map was saved, a missing name or a failed lookup
			// returns null without falling back to the page state.
			String name = (String) ((Map) typesByProject.getMap()).get(project.getId());
			return findArtifact(settings.getTypeBinding(), name);
		}
		JiraDependencyCache resolver = getResolver();
		return resolver.findFirstMatch(project);
	}

	MapValueHolder getProjectTypes(boolean subIssue) {
		MapValueHolder newMap = newMap();
		String typesField = subIssue ? subtypesByProjectField : typesByProjectField;
		boolean found = Persistence.load(issueStore, typesField, newMap);
		// A missing saved field gives null, which sends resolveType to the page state's first
		// match.
		return found ? newMap : null;
	}

	final MapValueHolder newMap() {
		return MapValueHolder.create(new ElementPersistable(), new ElementPersistable());
	}

	private JiraDependencyCache getResolver() {
		return project.getCoreContext().getPageState();
	}

	private ColumnValue findProject() {
		ElementPersistable lastProjectId = new ElementPersistable();
		ColumnValue project = null;
		boolean loaded = Persistence.load(issueStore, projectIdField, lastProjectId);
		if (loaded) {
			project = findArtifact(settings.getProjectValues(), (String) lastProjectId.getValue());
		}
		// A saved id that matches no project falls back to the first project from selectAll; with
		// no projects at all, the result is null.
		if (project == null) {
			List projects = settings.getProjectValues().selectAll(this.project);
			if (projects.size() > 0)
				project = (ColumnValue) projects.get(0);
		}
		return project;
	}

	private ColumnValue findArtifact(IssueValues2 values, String resolver) {
		List options = values.findVariants(resolver, Queries.create(project));
		if (!options.isEmpty()) {
			// Several matches are logged, and the first one is used.
			if (options.size() >= 2) {
				Log.warn("multiple artifacts for single project: " + options);
			}
			return (ColumnValue) options.get(0);
		}
		return null;
	}

	public static ProjectTypeResolver create(IssueFields2 navigator, IssueFieldSet descriptor) {
		ItemSource os = navigator.getSource();
		// The navigator's source must be an IssueSource; the cast below depends on it.
		assert os instanceof IssueSource : os;

		StorageFactory storages = (StorageFactory) navigator.get(StorageFactory.ROLE);
		StorageKey overrideKey = new StorageKey(newIssueKey, os.getId());
		Storage store = storages.getStorage(overrideKey);
		return new ProjectTypeResolver(store, descriptor, (IssueSource) os);
	}
}
