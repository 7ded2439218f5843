/*
 * Tells an AttributeCollector which issue attributes to gather and how to treat them: plain keys,
 * durations, text, references, dates, list columns, editable ones and the updated marker, plus
 * collections delegated to the context's field sources. The project and description are added
 * differently when a parent task is found. resolve hands change syncing to the context's history
 * tracker.
 */
package app.issue;

class ViewConfigurer implements ReferenceResolver, ChangeApplier {
  final IssueFields context;

  ViewConfigurer(IssueFields context) {
    this.context = context;
  }

  @Override
  public void applyTo(AttributeCollector target) {
    target.add(context.updatedField.getKey2(), context.createdField.getKey2(), context.resolvedField.getKey2(), context.worklogPermissionsField.getKey2());
    target.addDuration(context.timeSpentField.getKey2());
    target.addDuration(context.remainingEstimateField.getKey2());

    context.votingField.collect(target);
    context.watchingField.collect(target);
    target.add(context.canEditWatchersField.getKey2(), context.canVoteField.getKey2(), context.canEditOwnCommentsField.getKey2(),
      context.canEditAllCommentsField.getKey2(), context.canDeleteOwnCommentsField.getKey2(), context.canDeleteAllCommentsField.getKey2());

    context.workflowSource.collect(context.workflowField, target);

    context.historySource.collect(context.commentsField, target);

    target.add(IssueAttributes.LINKS);

    target.add(context.workflowActionsField.getKey2());

    context.attachmentSource.collect(target);

    // When ParentTaskUtil finds a parent among the collected artifacts, using the connector's
    // bundle, the project reference and description are added directly; otherwise addLinkIfNeeded
    // adds them only in the case it handles.
    if (ParentTaskUtil.findParent(target.getArtifacts(), ((JiraConnector) context.getComponent(JiraConnector.PROVIDER_KEY)).getBundle()) != null) {
      target.add(context.projectField.getRef(), context.descriptionField.getKey2());
    } else {
      addLinkIfNeeded(target);
    }
    target.addText(true, context.idField.getKey2(), context.environmentField.getKey2(), context.summaryField.getKey2());

    target.addReferences(context.reporterField.getRef(), context.priorityField.getRef(), context.resolutionField.getRef(),
      context.assigneeField.getRef(), context.statusField.getRef(), context.typeField.getRef(), context.securityLevelField.getRef());

    target.addDate(context.dueDateField.getKey2());

    context.addColumns(target, new ColumnSpec[] {context.componentsField, context.affectsVersionsField, context.fixVersionsField});

    // Editability is marked after the attributes are added; created, updated, resolved, time spent
    // and remaining estimate are not among the editable ones.
    target.markEditable(context.reporterField.getRef(), context.componentsField.getRef(), context.idField.getKey2(), context.dueDateField.getKey2(),
      context.environmentField.getKey2(), context.priorityField.getRef(), context.resolutionField.getRef(), context.assigneeField.getRef(),
      context.statusField.getRef(), context.typeField.getRef(), context.affectsVersionsField.getRef(), context.fixVersionsField.getRef(),
      context.summaryField.getKey2(), context.securityLevelField.getRef(), context.originalEstimateField.getKey2());

    context.fieldRenderer.collect(target);

    context.worklogSource.collect(context.worklogsField, target);
    context.stateHolder.collect(target);
    // The updated field is named as the collector's updated attribute last, after all collection.
    target.setUpdatedAttribute(context.updatedField.getKey2());
  }

  private void addLinkIfNeeded(AttributeCollector target) {
    // when the project is requested but not added yet, the description goes in before it
    Artifact artifact = context.projectField.getRef();
    // Both conditions must hold; if the project is absent or already added, neither it nor the
    // description is added here.
    if (target.contains(artifact) && !target.isAdded(artifact)) {
      target.add(context.descriptionField.getKey2());
      target.add(artifact);
    }
  }

  @Override
  public Wcn resolve(FieldValue changedAttribute, Factory changeFactory) {
    // The returned value comes straight from scheduleSync on the history tracker.
    return context.historyTracker.scheduleSync(changedAttribute, changeFactory);
  }
}
