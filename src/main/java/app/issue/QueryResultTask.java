package app.issue;

/**
 * Deletes the item for the key, storing the session result in resultOut[0]. If the
 * item is not found, resultOut is left untouched.
 */
class QueryResultTask implements Task {
    final Object key;
    final IssueValueProvider context;
    final Wcn[] resultOut;
    final IssueStore owner;

    QueryResultTask(IssueStore owner, Object key, IssueValueProvider context, Wcn[] resultOut) {
        this.owner = owner;
        this.key = key;
        this.context = context;
        this.resultOut = resultOut;
    }

    public void execute() {
        FieldValue element = owner.findCached(key, context);
        if (element != null) {
            IssueSession session = owner.beginTransaction();
            ArtifactSink items = session.getSink(element, Flags.LOAD);
            items.delete();
            items.complete();
            boolean empty = items.isEmpty();
            session.commit();
            resultOut[0] = session.getResult();
            // A null result is allowed only when the opened sink was empty.
            assert resultOut[0] != null || empty : element + " " + key;
        }
    }
}
