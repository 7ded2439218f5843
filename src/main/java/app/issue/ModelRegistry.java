/*
 * Registry of query and result entries for fields, indexed by the artifacts they belong to. Every
 * registration goes through registerEntry under one lock. Visible entries are appended to a
 * copy-on-write list that getEntries returns as is, and each entry is mapped by its reference,
 * replacing any earlier one under that key. Result entries are also mapped by field key in
 * resultsByKey and grouped by owning item in a multimap, so getListFor returns all results of one
 * owner. Lookups take the same lock.
 */
package app.issue;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.almworks.util.Collections15;

class ModelRegistry {
    private final ServiceGateway gateway;
    /**
     * Result entries by their field key; a second result for the same key replaces the first.
     */
    private final Map resultsByKey = Collections15.hashMap();
    /**
     * Results grouped under the owner artifact read from each field key's config attributes; one
     * owner can hold many results.
     */
    private final RefMultiMap linkIndex = RefMultiMap.create();
    private final Map entriesByRef = Collections15.hashMap();
    /**
     * Copy-on-write, so callers of getEntries can iterate while entries are added, without taking
     * the lock.
     */
    private final List entries = new CopyOnWriteArrayList();
    /**
     * Guards the two maps and the multimap, and keeps each registration's updates together.
     */
    private final Object lock = new Object();

    public ModelRegistry(ServiceGateway gateway) {
        this.gateway = gateway;
    }

    public List getEntries() {
        return entries;
    }

    /**
     * Visible query entry built from the query's key, link name and field config, indexed under
     * the query's reference.
     */
    public void addEntry(QuerySpec query, boolean filter) {
        register(new QueryEntry(query.getKey(), query.getLinkName(), query.getFieldConfig(), filter), query.getRef());
    }

    public void addDefaultEntry(QuerySpec query) {
        register(createEntryWith(query, QueryKinds.DEFAULT), query.getRef());
    }

    /**
     * The result of a reference field, with the field's owner as its context (see createResult).
     */
    public ResultEntry addEntry(ColumnSpec field, boolean showInSelector) {
        // A null owner reference passes through as a null context, which createResultWith allows.
        return createResult(field, field.getOwnerRef(), showInSelector);
    }

    /**
     * The default entry of a text field, given back so that callers can keep it.
     */
    public RegistryEntry addDefaultEntry(ArtifactFilter field) {
        RegistryEntry entry = createEntryFromKey(field.getKey(), field.getLinkName(), field.getFieldConfig(), QueryKinds.DEFAULT);
        // Indexed under the field's reference, not under its key.
        register(entry, field.getRef());
        return entry;
    }

    /**
     * The comments entry of the link field, whose texts are kept under the text binding. Registered
     * under the field's config, like createComments.
     */
    public CommentsEntry addActionEntry(LinkField field, FieldBinding text) {
        CommentsEntry entry = new CommentsEntry("comments", "Comments", field.getFieldConfig(), text.getRef());
        register(entry, field.getFieldConfig());
        return entry;
    }

    /**
     * Every plain registration is visible in the entry list.
     */
    private void register(RegistryEntry entry, Artifact ref) {
        registerEntry(entry, ref, true);
    }

    /**
     * Java monitors are reentrant, so the createAndRegister methods can call this while already
     * holding the lock. A hidden entry (show false) is indexed by reference but left out of
     * getEntries.
     */
    private void registerEntry(RegistryEntry entry, Artifact ref, boolean show) {
        synchronized(lock) {
            if(show)
                entries.add(entry);
            // A later entry with an equal reference overwrites this one in the map, while the list
            // keeps both.
            entriesByRef.put(ref, entry);
        }
    }

    /**
     * Default-kind entry indexed under the binding's reference.
     */
    public RegistryEntry createEntry(FieldSpec key) {
        RegistryEntry entry = createEntryWith(key, FieldKinds.DEFAULT);
        register(entry, key.getBinding().getRef());
        return entry;
    }

    /**
     * The parent field key serves both as the entry's parent and as its index key.
     */
    public RegistryEntry createEntryFor(EntryKind keyType, String key, String name, FieldKey parentRef) {
        RegistryEntry entry = Entries.create(keyType, key, name, parentRef);
        register(entry, parentRef);
        return entry;
    }

    /**
     * The name becomes the entry key and the binding's field key id becomes its id; the entry is
     * indexed under the binding's reference.
     */
    public void addNamedEntry(FieldBinding fn, String name) {
        register(createEntryFromKey(name, fn.getFieldKey().getId(), fn.getFieldKey(), BindingKinds.NAMED), fn.getRef());
    }

    public ResultEntry createResult(ColumnSpec field, Artifact context, boolean showInSelector) {
        return createResultWith(field, context, null, showInSelector);
    }

    /**
     * Model, renderer, filter and values come from the field; a non-null context is replaced by
     * its field value, and the entry always joins the visible list.
     */
    public ResultEntry createResultWith(ColumnSpec field, Artifact context, SortProvider sortProvider, boolean showInMenu) {
        return createAndRegisterResult(
            field.getFieldConfig(),
            field.getModel(),
            field.getKey(),
            field.getRenderer(),
            context != null ? context.getFieldValue() : null,
            field.getFilter(),
            ContextFactory.BY_REF,
            field.getValues(),
            null,
            sortProvider,
            true,
            showInMenu);
    }

    public ResultEntry createResultNoRef(ColumnSpec field, boolean showInMenu) {
        return createResult(field, null, showInMenu);
    }

    /**
     * Unlike createResultWith, the owner reference itself is the context, no filter is used, the
     * plain context factory applies and the comparator is passed on.
     */
    public ResultEntry createSortedResult(ColumnSpec field, Comparator comparator, SortProvider sortProvider, boolean showInMenu) {
        return createAndRegisterResult(
            field.getFieldConfig(),
            field.getModel(),
            field.getKey(),
            field.getRenderer(),
            field.getOwnerRef(),
            null,
            ContextFactory.PLAIN,
            field.getValues(),
            comparator,
            sortProvider,
            true,
            showInMenu);
    }

    /**
     * Keyed by the query's list field config, while model, renderer, context and values come from
     * the top-level field; showFields decides whether it joins the visible list.
     */
    public ResultEntry createResultFromQuery(QueryFieldSet query, String name, ValueFieldSpec topLevel, SortProvider sortProvider, boolean showFields, boolean showInMenu) {
        return createAndRegisterResult(
            query.listField.getFieldConfig(),
            topLevel.getModel(),
            name,
            topLevel.getRenderer(),
            topLevel.getRef(),
            null,
            ContextFactory.PLAIN,
            topLevel.getChildren(),
            null,
            sortProvider,
            showFields,
            showInMenu);
    }

    public ResultEntry createAndRegisterResult(FieldKey ref, ValueModel model, String name, FieldType3 renderer, Artifact context, Expression filter, ContextFactory contextFactory, List mutators, Comparator sort, SortProvider sortProvider, boolean showFields, boolean showInMenu) {
        // The owner attribute from the field key's config is the key under which linkIndex groups
        // this result; the assert requires it to be set.
        Artifact itemRef = (Artifact) ref.getConfig().getAttributes().get(FieldAttributes.OWNER);
        assert itemRef != null : ref;
        ResultEntry result = ResultEntry.create(ref, model, name, renderer, context, filter, contextFactory, mutators, sort, sortProvider, showInMenu);
        // getResult, getEntry and getListFor take the same lock, so they see all three updates or
        // none.
        synchronized(lock) {
            registerEntry(result, ref, showFields);
            resultsByKey.put(ref, result);
            linkIndex.put(itemRef, result);
        }
        return result;
    }

    /**
     * Same registration as createAndRegisterResult, but the entry comes from
     * ResultEntry.createOrdered with a column order and without a renderer or filter.
     */
    public ResultEntry createAndRegisterOrderedResult(FieldKey ref, ValueModel model, String name, Artifact context, ContextFactory contextFactory, List mutators, Comparator sort, SortProvider sortProvider, boolean showFields, boolean showInMenu, ColumnOrder order) {
        Artifact itemRef = (Artifact) ref.getConfig().getAttributes().get(FieldAttributes.OWNER);
        assert itemRef != null : ref;
        ResultEntry result = ResultEntry.createOrdered(ref, model, name, context, contextFactory, mutators, sort, sortProvider, showInMenu, order);
        synchronized(lock) {
            registerEntry(result, ref, showFields);
            resultsByKey.put(ref, result);
            linkIndex.put(itemRef, result);
        }
        return result;
    }

    /**
     * A result whose values are the items that the collector gathers, such as the users of the
     * user-valued columns.
     */
    public ResultEntry createAndRegisterCollectedResult(FieldKey ref, Artifact valueType, String name, Comparator sort,
        ColumnMode mode, IssueValueProvider convertor, Expression filter, CellFormatter renderer, boolean editable,
        boolean showInMenu, FieldCollector collector) {
        Artifact itemRef = (Artifact) ref.getConfig().getAttributes().get(FieldAttributes.OWNER);
        assert itemRef != null : ref;
        // the values are the stored items of the collected type, not of the field's own
        FieldType3 users = convertor instanceof UserKeyResolver ? ((UserKeyResolver) convertor).owner.getFieldType() : null;
        // The renderer is the resolver owner's field type only when the convertor is a
        // UserKeyResolver; otherwise it is null.
        ResultEntry result = new ResultEntry(name, name, ref, valueType, filter, users);
        synchronized(lock) {
            registerEntry(result, ref, true);
            resultsByKey.put(ref, result);
            linkIndex.put(itemRef, result);
        }
        return result;
    }

    /**
     * A result of a reference field whose values are the convertor's, registered under the field
     * config of the attribute.
     */
    public ResultEntry createAndRegisterResult(Artifact attribute, Artifact valueType, String name,
        AbstractNamedIdItem convertor, SortOrder levels, Comparator sort, ColumnMode mode, FieldType3 renderer,
        Expression filter, SortProvider sortProvider, boolean showFields, boolean showInMenu) {
        // The field key is read from the attribute's field value under the FieldType class key.
        FieldKey ref = (FieldKey) attribute.getFieldValue().getAttribute(FieldType.class);
        ResultEntry result = createAndRegisterResult(ref, null, name, renderer, null, filter, ContextFactory.PLAIN,
            convertor.getValues(), sort, sortProvider, showFields, showInMenu);
        // no value is the convertor's value of its default item, which an upload sends as none
        result.emptyValue = convertor.getCachedResult();
        return result;
    }

    /**
     * Entry from the spec's key, link name and config.
     */
    private RegistryEntry createEntryWith(FieldSpec factory, EntryKind manager) {
        return createEntryFromKey(factory.getKey(), factory.getLinkName(), factory.getFieldConfig(), manager);
    }

    private RegistryEntry createEntryFromKey(String key, String id, FieldKey parentRef, EntryKind keyType) {
        return Entries.create(keyType, key, id, parentRef);
    }

    /**
     * A long id is turned into its decimal text; for example 7 becomes "7".
     */
    private RegistryEntry createEntryFromKey(String key, long id, FieldKey parentRef, EntryKind keyType) {
        return createEntryFromKey(key, String.valueOf(id), parentRef, keyType);
    }

    /**
     * The assert requires a result registered under the reference; with assertions off, an unknown
     * reference returns null.
     */
    public ResultEntry getResult(Artifact ref) {
        ResultEntry result;
        synchronized (lock) {
            result = (ResultEntry)resultsByKey.get(ref);
            assert result != null : ref + " " + resultsByKey.size();
        }
        return result;
    }

    /**
     * Delegates to the gateway; the assert requires a non-null value.
     */
    public Object resolveValue(ValueLoader loader) {
        Object value = gateway.resolve(loader);
        assert value != null : loader + " " + gateway;
        return value;
    }


    /**
     * All results whose field config names this owner, read under the lock.
     */
    public List getListFor(Artifact importRef) {
        List list;
        synchronized(lock) {
            list = linkIndex.getAll(importRef);
        }
        return list;
    }

    /**
     * The last entry registered under the reference, visible or hidden, or null if there is none.
     */
    public RegistryEntry getEntry(Artifact ref) {
        RegistryEntry entry;
        synchronized (lock) {
            entry = (RegistryEntry)entriesByRef.get(ref);
        }
        return entry;
    }

    /**
     * Comments entry keyed by the spec's field config, with the texts under the binding's
     * reference. It is registered and visible like addActionEntry.
     */
    public CommentsEntry createComments(FieldSpec key, FieldBinding fn) {
        FieldKey parent = key.getFieldConfig();
        Artifact ref = fn.getRef();
        CommentsEntry commentsQuery = new CommentsEntry("comments", "Comments", parent, ref);
        register(commentsQuery, parent);
        return commentsQuery;
    }
}
