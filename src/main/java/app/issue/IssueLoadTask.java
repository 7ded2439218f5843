/*
 * Task that loads or refreshes one issue inside a store transaction and hands its results back
 * through one-element arrays. It looks up the cached element and either builds a new request or
 * prepares one over that element, then commits. The change applier, and its resolver when it
 * resolves references, may then replace the session result. The current history item goes to
 * issueOut[0] and the result to resultOut[0]; an interruption goes to errorOut[0] instead.
 */
package app.issue;

class IssueLoadTask implements Task  {
    final Object key;
    final IssueValueProvider context;
    final Object value;
    final ChangeApplier filter;
    final ArtifactValue[] issueOut;
    final Wcn[] resultOut;
    final InterruptedException[] errorOut;
    final IssueStore owner;

    IssueLoadTask(IssueStore owner, Object key1, IssueValueProvider context1, Object value1, ChangeApplier filter1, ArtifactValue[] issueOut1, Wcn[] resultOut1, InterruptedException[] errorOut1) {
        this.owner = owner;
        key = key1;
        context = context1;
        value = value1;
        filter = filter1;
        issueOut = issueOut1;
        resultOut = resultOut1;
        errorOut = errorOut1;
    }

    public void execute() {
        try {
            IssueSession session = owner.beginTransaction();
            FieldValue element = owner.findCached(key, context);
            // A cached element that is marked deleted is treated as absent, so a fresh request is
            // built rather than reusing it.
            if (element != null && element.getArtifactValue().isDeleted()) {
                element = null;
            }
            ArtifactSink items;
            if (element == null)
                items = owner.newRequest(session, context, value);
            else
                items = owner.prepareRequest(element, session, context, value);
            // The commit comes before the result is read, so the session result covers the written
            // request.
            session.commit();
            Wcn result = session.getResult();
            // Applier steps run only when there is an applier and a cached element; for a new
            // issue the commit result stands.
            if (filter != null && element != null) {
                ItemLoader loader = element.getLoader(true);
                // The writer runs only when the element's loader exists and is ready, and a
                // non-null report from it replaces the commit result.
                if (loader != null && loader.isReady()) {
                    IssueWriter writer = new IssueWriter(element, owner.writeContext);
                    filter.applyTo(writer);
                    Wcn report = writer.getResult();
                    if (report != null)
                        result = report;
                }
                // This step is applied last, so a non-null cross report overrides both earlier
                // results.
                if (filter instanceof ReferenceResolver) {
                    ReferenceResolver resolver = (ReferenceResolver) filter;
                    Wcn crossReport = resolver.resolve(element, owner.getBackend());
                    if (crossReport != null)
                        result = crossReport;
                }
            }

            // Both outputs are written only after every step succeeded; on interruption only
            // errorOut[0] is set.
            issueOut[0] = items.getHistory().getCurrent();
            resultOut[0] = result;
        } catch (InterruptedException e) {
            errorOut[0] = e;
        }
    }
}
