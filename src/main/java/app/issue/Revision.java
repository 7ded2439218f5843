/*
 * Models one authored entry in an issue's revision list, built either from a stored artifact or in
 * memory as an unsaved edit. create reads every attribute from the artifact's current value
 * through CommentAttributes and may link the conflict base and remote as previous and next
 * entries, one level deep. A name or owner edit does not change an entry in place: replaceWith and
 * appendRevision put a new Revision into the list, and createRevision appends to a new list that
 * is saved back through the list attribute. findContent turns an entry back into a stored
 * artifact, reusing one when its name and owner still match and otherwise writing a new record
 * into the session's sink. Static helpers add entries to, remove entries from and compare whole
 * lists, and the comparison ignores blank new entries.
 */
package app.issue;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class Revision implements AuthoredEntry, MergeResolution {
  public static final Log LOG = Log.forClass(Revision.class);
  /**
   * The role under which actions find the selected comment revision.
   */
  public static final TypedKey KEY = TypedKey.create("revision", Revision.class);
  public static final Comparator numberOrder = new RevisionNumberComparator();
  public static final AbstractFilter dateOrder = new NonNullIssueFilter();
  public static final AbstractFilter reverseDateOrder = new FlaggedIssueFilter();
  /**
   * Display text comes from nameSource when it is set; name holds the text for entries made or
   * edited in memory, where nameSource is null.
   */
  private String name;
  private TextValue nameSource;
  private final ColumnValue author;
  private final ColumnValue editor;
  /**
   * A null created date marks an entry that was never saved, which is what isNew checks.
   */
  final Date createdDate;
  private final Date modifiedDate;
  private final ColumnValue owner;
  /**
   * revisionIndex is the stored id, or -1 for entries made by createRevision; number identifies
   * the entry in the list, and unsaved entries get negative numbers.
   */
  private final int revisionIndex;
  final int number;
  private boolean deleted;
  /**
   * For entries built by create, baseContent is the artifact itself and latestContent is its
   * last-server value; createRevision leaves both null.
   */
  private final Artifact latestContent;
  private final Artifact baseContent;
  /**
   * previous and next are the conflict base and remote entries, built without links of their own;
   * merged is true when the remote is this entry's own artifact.
   */
  private final Revision previous;
  private final boolean merged;
  private final Revision next;
  /**
   * Set by markFinalized; a finalized entry never reuses an artifact in findLatest, takes
   * baseContent as its active content and writes no conflict links.
   */
  private boolean finalized;


  /**
   * Used for entries read from storage, whose name text always comes from nameSource, so
   * nameSource must not be null.
   */
  private Revision(TextValue nameSource, ColumnValue author, ColumnValue editor, int revisionIndex, ColumnValue owner,
      Date createdDate, Date modifiedDate, int number, Artifact baseContent, Artifact latestContent,
      Revision previousRevision, boolean merged, Revision nextRevision) {
    this(null, nameSource, author, editor, revisionIndex, owner, createdDate, modifiedDate, number, baseContent,
        latestContent, previousRevision, merged, nextRevision);
    assert nameSource != null;
  }

  /**
   * deleted and finalized start false here and are set later by toggleDeleted, markFinalized or
   * copy.
   */
  private Revision(String name, TextValue nameSource, ColumnValue authorRef, ColumnValue editor, int revisionIndex,
      ColumnValue owner, Date createdDate, Date modifiedDate, int number, Artifact baseContent, Artifact latestContent,
      Revision previousRevision, boolean merged, Revision nextRevision) {
    this.name = Util.NN(name);
    this.nameSource = nameSource;
    this.author = authorRef;
    this.editor = editor;
    this.revisionIndex = revisionIndex;
    this.owner = owner;
    this.createdDate = createdDate;
    this.modifiedDate = modifiedDate;
    this.number = number;
    this.baseContent = baseContent;
    this.latestContent = latestContent;
    this.previous = previousRevision;
    this.merged = merged;
    this.next = nextRevision;
  }

  public static Revision create(Artifact materializedLink, CommentAttributes trunkVcsSet, RenderContext workSet) {
    return createWithLinks(materializedLink, trunkVcsSet, workSet, true);
  }

  /**
   * The local baseContent from getLastServer goes into the latestContent slot, traceObject itself
   * becomes baseContent, and getIndex supplies the entry number.
   */
  private static Revision createWithLinks(Artifact traceObject, CommentAttributes trunkVcsSet, RenderContext workSet,
      boolean createLinks) {
    ArtifactValue traceValue = traceObject.getHistory().getCurrent();
    TextValue nameSource = trunkVcsSet.getStatus(traceValue);
    ColumnValue authorRef = trunkVcsSet.getAuthorView(traceValue, workSet);
    ColumnValue editorRef = trunkVcsSet.getUpdateAuthorView(traceValue, workSet);
    int revisionIndex = trunkVcsSet.getId(traceValue);
    ColumnValue ownerRef = trunkVcsSet.getGroupView(traceValue, workSet);
    Date createdDate = trunkVcsSet.getCreated(traceValue);
    Date modifiedDate = trunkVcsSet.getUpdated(traceValue);
    Artifact baseContent = trunkVcsSet.getLastServer(traceValue);
    Revision previousRevision = null;
    Revision nextRevision = null;
    boolean merged = false;
    // Only top-level entries read their conflict links; createOptional passes false, so the linked
    // entries stop the recursion.
    if(createLinks) {
      Artifact nextContent = trunkVcsSet.getConflictRemote(traceValue);
      nextRevision = createOptional(nextContent, trunkVcsSet, workSet);
      merged = ItemUtil.sameItem(traceObject, nextContent);
      previousRevision = createOptional(trunkVcsSet.getConflictBase(traceValue), trunkVcsSet, workSet);
    }
    return new Revision(nameSource, authorRef, editorRef, revisionIndex, ownerRef, createdDate, modifiedDate,
        trunkVcsSet.getIndex(traceValue), traceObject, baseContent, previousRevision, merged, nextRevision);
  }

  /**
   * Returns null for a missing artifact, so an absent conflict link leaves previous or next null.
   */
  private static Revision createOptional(Artifact nextContent, CommentAttributes trunkVcsSet, RenderContext workSet) {
    return nextContent == null ? null : createWithLinks(nextContent, trunkVcsSet, workSet, false);
  }

  /**
   * Blank new or deleted entries yield no artifact; otherwise a matching existing artifact is
   * reused, and only without one is a new record built.
   */
  Artifact findContent(CommentAttributes trunkVcsSet, ValueContext branchChanges) {
    if(isBlankNew() || deleted) {
      return null;
    }
    Artifact ownerLink = owner == null ? null : owner.getArtifact();
    String name = this.getName();
    Artifact artifact = this.findLatest(trunkVcsSet, ownerLink, name);
    return artifact != null ? artifact : this.buildRecord(trunkVcsSet, branchChanges, ownerLink, name);
  }

  private Artifact findLatest(CommentAttributes trunkVcsSet,
      Artifact ownerLink, String name) {
    if(finalized) {
      return null;
    } else {
      // Prefers latestContent over baseContent and reuses it only when its stored status text
      // equals the current name and its group is the same item as the owner, so any rename or
      // owner change forces a new record.
      Artifact latestArtifact = this.latestContent != null ? this.latestContent : this.baseContent;
      if(latestArtifact != null) {
        boolean nameMatches = Util.equals(trunkVcsSet.getStatusOf(latestArtifact).getText(), name);
        boolean ownerMatches = ItemUtil.sameItem(ownerLink, (Artifact)trunkVcsSet.group.getStoredValue(latestArtifact));
        if(nameMatches && ownerMatches) {
          return latestArtifact;
        }
      }
      return null;
    }
  }

  private Artifact buildRecord(CommentAttributes trunkVcsSet, ValueContext branchChanges, Artifact ownerLink,
      String name) {
    // Starts a fresh record in the change context's session, tagged with that context's connection
    // item and the attribute set's type.
    ArtifactSink recordBuilder = branchChanges.getSession().createSink();
    recordBuilder.set(IssueAttributes.CONNECTION, branchChanges.getConnectionItem());
    recordBuilder.set(IssueAttributes.TYPE, trunkVcsSet.type);
    int revisionIndex = this.revisionIndex;
    // Entries without an author are written under the item returned by getSourceItem.
    Artifact authorContent = this.author == null ? this.getSourceItem(branchChanges) : this.author.getArtifact();
    Artifact editorRef = this.editor == null ? null : this.editor.getArtifact();
    Date createdDate = this.createdDate;
    Date modifiedDate = this.modifiedDate;
    int number = this.number;
    Artifact latestContent = this.getActiveContent();
    // A rebased record drops its stored content and dates and gets -1 as both index and number, so
    // it is written as a new entry.
    if(this.needsRebase()) {
      latestContent = null;
      createdDate = null;
      modifiedDate = null;
      revisionIndex = -1;
      number = -1;
    }
    trunkVcsSet.writeTo(recordBuilder, revisionIndex, authorContent, editorRef, ownerLink, createdDate,
        modifiedDate, null, name, number, latestContent);
    // Conflict links are written as the linked entries' own artifacts, and only for unfinalized
    // entries that have a previous entry or are merged.
    if(!this.finalized && this.hasLinks()) {
      Artifact previousContent = this.previous == null ? null : this.previous.baseContent;
      Artifact nextContent = this.next == null ? null : this.next.baseContent;
      trunkVcsSet.writeConflict(recordBuilder, previousContent, nextContent);
    }
    return recordBuilder.build();
  }

  /**
   * Chooses which stored artifact the written record points to.
   */
  private Artifact getActiveContent() {
    if(this.finalized) {
      return this.baseContent;
    } else {
      boolean latestContentExists = this.latestContent != null;
      boolean baseContentExists = this.baseContent != null;
      boolean createdDateExists = this.createdDate != null;
      // consistent states: nothing set, base only, base with date, or all three
      assert !latestContentExists && !baseContentExists && !createdDateExists
          || !latestContentExists && baseContentExists && !createdDateExists
          || !latestContentExists && baseContentExists && createdDateExists
          || latestContentExists && baseContentExists && createdDateExists : this;
      // Base only without a date gives null, base with a date gives baseContent, all three set
      // gives latestContent, and nothing set gives null.
      return !latestContentExists && createdDateExists ? this.baseContent : this.latestContent;
    }
  }

  /**
   * Requires the change set's owner to be an ItemModel whose source is an ItemSource. The assert
   * only runs with assertions on, and the casts fail otherwise.
   * The owner here is the user that the connection logs in as, who writes the new entry (the views
   * show the author's name); the connection's own item while that user is not known.
   */
  private Artifact getSourceItem(ValueContext branchChanges) {
    ColumnValue user = branchChanges.getProvider() instanceof IssueSource
      ? ((IssueSource) branchChanges.getProvider()).getHostContext().getCurrentEntry() : null;
    return user != null ? user.getArtifact() : branchChanges.getConnectionItem();
  }

  /**
   * Reads IssueFields2 from the handle, or from the session context when the handle is null, and
   * follows its connection to the current user entry; a missing field set or a connection that is
   * not an IssueSource yields null.
   */
  private static ColumnValue findCurrentUser(ObservableHandle traceAccessor, SessionContext traceValueAccessor) {
    if(traceAccessor == null && traceValueAccessor == null) {
      return null;
    } else {
      IssueFields2 trunkTraceValue = traceAccessor != null
          ? (IssueFields2)traceAccessor.getValue(IssueFields2.KEY)
          : (IssueFields2)traceValueAccessor.getValue(IssueFields2.KEY);
      Connection trunkVcsIssue = trunkTraceValue == null ? null : trunkTraceValue.getConnection();
      return !(trunkVcsIssue instanceof IssueSource) ? null
          : ((JiraContext)((IssueSource)trunkVcsIssue).getCoreContext()).getUser().getCurrentEntry();
    }
  }

  /**
   * Renames or moves this entry with the current user as editor; deleted entries are left alone,
   * and a missing list trips an assertion, then returns without change.
   */
  public void appendRevision(ObservableHandle traceAccessor, FilterOperator trunkVcsListAttribute, String name,
      ColumnValue ownerRef) {
    if(this.isDeleted()) {
      return;
    }
    List trunkVcsList = (List)trunkVcsListAttribute.getValue(traceAccessor);
    if(trunkVcsList == null) {
      assert false : traceAccessor;
      return;
    }
    // Works on a new list built from the stored one, which is then saved under the attribute.
    trunkVcsList = Collections15.arrayList(trunkVcsList);
    this.replaceWith(name, ownerRef, findCurrentUser(traceAccessor, null), trunkVcsList);
    SessionContext revisionList = new SessionContext();
    trunkVcsListAttribute.setValue(revisionList, trunkVcsList);
    trunkVcsListAttribute.save(traceAccessor, revisionList);
    // Listeners are notified only after the list has been saved.
    traceAccessor.notifyChanged(trunkVcsListAttribute);
  }

  /**
   * Returns this unchanged when it is deleted or when both name and owner already match.
   */
  public Revision replaceWith(String name, ColumnValue ownerRef,
      ColumnValue editorRef, List list) {
    if(this.isDeleted() || Util.equals(name, this.getName()) && Util.equals(ownerRef, this.owner)) {
      return this;
    }
    Date timestamp = new Date();
    Revision newRevision = null;

    // Replaces the first entry with the same number whose index matches, where a negative index on
    // either side matches any index; for example, entry #-2 with index -1 matches the listed #-2
    // whatever its index.
    for(int i = 0; i < list.size(); ++i) {
      Revision existingRevision = (Revision)list.get(i);
      if(existingRevision.number == this.number && (this.revisionIndex < 0 || existingRevision.revisionIndex < 0
          || this.revisionIndex == existingRevision.revisionIndex)) {
        // The replacement keeps the listed author, index, created date, content and links, takes
        // the new name as plain text, stamps now as the modified date, and resets merged to false.
        newRevision = new Revision(name, null, existingRevision.author, editorRef, existingRevision.revisionIndex,
            ownerRef, existingRevision.createdDate, timestamp, existingRevision.number, existingRevision.baseContent,
            existingRevision.latestContent, existingRevision.previous, false, existingRevision.next);
        list.set(i, newRevision);
        break;
      }
    }
    // With assertions off and no match, the list stays unchanged and null is returned.
    assert newRevision != null : this + " " + list;
    return newRevision;
  }

  /**
   * Each new revision gets a negative number one below the lowest number of the unsaved entries.
   * With unsaved entries -1 and -2 already in the list, it gets -3. It has no created date and index -1.
   */
  public static Revision createRevision(ObservableHandle traceAccessor, FilterOperator trunkVcsListAttribute, String name,
      ColumnValue ownerRef) {
    List trunkVcsList = (List)trunkVcsListAttribute.getValue(traceAccessor);
    assert trunkVcsList != null : traceAccessor;
    // unsaved revisions get distinct negative numbers
    int numberOffset = -1;
    Iterator newRevision = trunkVcsList.iterator();

    while(newRevision.hasNext()) {
      Revision updatedList = (Revision)newRevision.next();
      // Only new entries at or below the running value lower it, so positive numbers are ignored
      // and the result is one below the lowest whatever the list order; an empty list gives -1.
      if(updatedList.isNew() && updatedList.number <= numberOffset) {
        numberOffset = updatedList.number - 1;
      }
    }

    // The entry is appended to a new list, which replaces the stored one through the attribute.
    List updatedList1 = Collections15.arrayList(trunkVcsList);
    Revision revision = new Revision(name, null, null, null, -1, ownerRef, null, null, numberOffset,
        null, null, null, false, null);
    updatedList1.add(revision);
    SessionContext accessor = new SessionContext();
    trunkVcsListAttribute.setValue(accessor, updatedList1);
    trunkVcsListAttribute.save(traceAccessor, accessor);
    return revision;
  }

  /**
   * Removes the first entry equal to revision from a freshly loaded copy of the list and saves the
   * rest; a missing entry only trips an assertion and the list is saved unchanged.
   */
  public static void removeRevision(FilterOperator trunkVcsListAttribute, ObservableHandle traceAccessor,
      Revision revision) {
    SessionContext accessor = new SessionContext();
    trunkVcsListAttribute.load(accessor, traceAccessor);
    List trunkVcsList = Collections15.arrayList((Collection)trunkVcsListAttribute.getValue(accessor));
    if(!trunkVcsList.remove(revision)) {
      assert false : revision + " " + trunkVcsList;
    }
    trunkVcsListAttribute.setValue(accessor, trunkVcsList);
    trunkVcsListAttribute.save(traceAccessor, accessor);
  }

  /**
   * Copies field by field, sharing the views, artifacts and linked entries; finalized is carried
   * over, while deleted starts false.
   */
  public Revision copy() {
    Revision copy = new Revision(this.name, this.nameSource, this.author, this.editor, this.revisionIndex, this.owner,
        this.createdDate, this.modifiedDate, this.number, this.baseContent, this.latestContent, this.previous,
        this.merged, this.next);
    copy.finalized = this.finalized;
    return copy;
  }

  public void toggleDeleted() {
    this.deleted = !this.deleted;
  }

  public boolean isDeleted() {
    return this.deleted;
  }

  public boolean isNew() {
    return this.createdDate == null;
  }

  public boolean hasBaseAndLatest() {
    return this.createdDate != null && this.latestContent != null;
  }

  /**
   * True only for a finalized entry that is not deleted, still has latestContent and has no next
   * entry.
   */
  public final boolean needsRebase() {
    return this.isDeleted() ? false : this.finalized && this.latestContent != null && this.next == null;
  }

  public String getName() {
    return this.nameSource == null ? this.name : Util.NN(this.nameSource.getText());
  }

  /**
   * Unsaved entries, which have no created date, show "<new>".
   */
  public String getCreatedText() {
    return this.createdDate != null ? DateFormats.format(this.createdDate) : (this.isNew() ? "<new>" : "");
  }

  public String getModifiedText() {
    return this.modifiedDate != null ? DateFormats.format(this.modifiedDate) : "";
  }

  public Date getCreatedDate() {
    return this.createdDate;
  }

  public Date getModifiedDate() {
    return this.modifiedDate;
  }

  public String getAuthorName() {
    return this.author != null ? this.author.getName() : "Anon";
  }

  public String getEditorName() {
    return this.editor != null ? this.editor.getName() : "";
  }

  /**
   * Null without a modified date; otherwise names the editor, or anon, and the formatted date.
   */
  public String getEditSummary() {
    if(this.modifiedDate != null) {
      String editorName = this.editor != null ? this.editor.getName() : "anon";
      String dateSummary = DateFormats.format(this.modifiedDate);
      return "Edited by " + editorName + " — " + dateSummary;
    } else {
      return null;
    }
  }

  public ColumnValue getAuthor() {
    return this.author;
  }

  public String getOwnerName() {
    return this.owner != null ? this.owner.getName() : null;
  }

  public ColumnValue getOwner() {
    return this.owner;
  }

  public int getRevisionIndex() {
    return this.revisionIndex;
  }

  public boolean hasRevisionIndex() {
    return this.revisionIndex >= 0;
  }

  public Revision getNext() {
    return this.next;
  }

  public boolean isMerged() {
    return this.merged;
  }

  public Revision getPrevious() {
    return this.previous;
  }

  /**
   * A next entry alone does not count as a link; a previous entry or the merged flag does.
   */
  public boolean hasLinks() {
    return this.getPrevious() != null || this.isMerged();
  }

  public int getNumber() {
    return this.number;
  }

  public void markFinalized() {
    this.finalized = true;
  }

  /**
   * Uses only number, author and createdDate, all of which equals also compares, so equal entries
   * hash alike.
   */
  @Override
  public int hashCode() {
    return this.number ^ HashUtil.hashOf(this.author) ^ HashUtil.hashOf(this.createdDate);
  }

  /**
   * Compares number first, then the display fields, latestContent by item identity, finalized,
   * index and only whether links exist; baseContent, deleted and the linked entries themselves are
   * not compared.
   */
  @Override
  public boolean equals(Object other) {
    if(!(other instanceof Revision)) {
      return false;
    } else {
      Revision revision = (Revision)other;
      return this.number != revision.number ? false
          : Util.equals(this.author, revision.author) && Util.equals(this.editor, revision.editor)
          && Util.equals(this.createdDate, revision.createdDate)
          && Util.equals(this.modifiedDate, revision.modifiedDate) && Util.equals(this.owner, revision.owner)
          && Util.equals(this.getName(), revision.getName())
          && ItemUtil.sameItem(this.latestContent, revision.latestContent) && this.finalized == revision.finalized
          && this.revisionIndex == revision.revisionIndex && this.hasLinks() == revision.hasLinks();
    }
  }

  /**
   * Blank new entries produce no artifact in findContent and are ignored by sameRevisions.
   */
  public boolean isBlankNew() {
    return this.getName().length() == 0 && this.isNew();
  }

  /**
   * Two null lists match and one null list does not; blank new entries are skipped on either side,
   * the rest are compared pairwise by equals, and entries left over must all be blank, so [A,
   * blank, B] matches [A, B].
   */
  public static boolean sameRevisions(List rev1, List rev2) {
    if(rev1 == null || rev2 == null) {
      return rev1 == rev2;
    }
    int iter1 = 0;
    int iter2 = 0;

    while(iter1 < rev1.size() && iter2 < rev2.size()) {
      Revision trunkVcsChange1 = (Revision)rev1.get(iter1);
      Revision trunkVcsChange2 = (Revision)rev2.get(iter2);
      boolean skip = false;
      if(trunkVcsChange1.isBlankNew()) {
        ++iter1;
        skip = true;
      }

      if(trunkVcsChange2.isBlankNew()) {
        ++iter2;
        skip = true;
      }

      // When either side was blank, this round only steps past it, and the other side's entry is
      // compared in a later round.
      if(!skip) {
        if(!trunkVcsChange1.equals(trunkVcsChange2)) {
          return false;
        }

        ++iter1;
        ++iter2;
      }
    }

    return onlyBlankFrom(rev1, iter1) && onlyBlankFrom(rev2, iter2);
  }

  private static boolean onlyBlankFrom(List rev, int index) {
    for(int i = index; i < rev.size(); ++i) {
      Revision r = (Revision)rev.get(i);
      if(!r.isBlankNew()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    String name = this.getName();
    // Shows at most the first 10 characters of the name.
    String shortName = name.substring(0, Math.min(10, name.length()));
    return "#" + this.number + " [" + shortName + "] " + this.getCreatedText() + ' ' + this.getAuthorName() + " cs:"
        + ItemUtil.describe(this.baseContent) + " lss:" + ItemUtil.describe(this.latestContent) + " E:"
        + this.getModifiedText() + ' ' + this.getEditorName();
  }
}
