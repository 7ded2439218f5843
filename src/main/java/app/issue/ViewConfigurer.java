package app.issue;

class ViewConfigurer implements ReferenceResolver, ChangeApplier {
  final IssueFields context;

  ViewConfigurer(IssueFields context) {
    this.context = context;
  }

  @Override
  public void applyTo(AttributeCollector target) {
    // The updated attribute is added here and also set as the updated marker at the end of
    // applyTo.
    target.add(context.updatedField.getAttribute(), context.createdField.getAttribute(), context.resolvedField.getAttribute(), context.worklogPermissionsField.getAttribute());
    target.addDuration(context.timeSpentField.getAttribute());
    target.addDuration(context.remainingEstimateField.getAttribute());

    context.votingField.collect(target);
    context.watchingField.collect(target);
    target.add(context.canEditWatchersField.getFlag(), context.canVoteField.getFlag(), context.canEditOwnCommentsField.getFlag(),
      context.canEditAllCommentsField.getFlag(), context.canDeleteOwnCommentsField.getFlag(), context.canDeleteAllCommentsField.getFlag());

    context.workflowSource.collect(context.workflowField, target);

    context.historySource.collect(context.commentsField, target);

    target.add(IssueAttributes.LINKS);

    target.add(context.workflowActionsField.getAttribute());

    context.attachmentSource.collect(target);

    // When the artifacts have a parent task, project and description are always added. Otherwise
    // they are added only when the project is requested and not yet added.
    if (ParentTaskUtil.findParent(target.getArtifacts(), ((JiraConnector) context.getComponent(JiraConnector.ROLE)).getBundle()) != null) {
      target.add(context.projectField.getReference(), context.descriptionField.getAttribute());
    } else {
      addLinkIfNeeded(target);
    }
    // Id, environment and summary are collected as text.
    target.addText(true, context.idField.getAttribute(), context.environmentField.getAttribute(), context.summaryField.getAttribute());

    target.addReferences(context.reporterField.getReference(), context.priorityField.getReference(), context.resolutionField.getReference(),
      context.assigneeField.getReference(), context.statusField.getReference(), context.typeField.getReference(), context.securityLevelField.getReference());

    target.addDate(context.dueDateField.getAttribute());

    context.addColumns(target, new ColumnSpec[] {context.componentsField, context.affectsVersionsField, context.fixVersionsField});

    // Only the fields listed here are marked editable. Components and versions were added as
    // columns above, and original estimate is marked without being added in this method.
    target.markEditable(context.reporterField.getReference(), context.componentsField.getReference(), context.idField.getAttribute(), context.dueDateField.getAttribute(),
      context.environmentField.getAttribute(), context.priorityField.getReference(), context.resolutionField.getReference(), context.assigneeField.getReference(),
      context.statusField.getReference(), context.typeField.getReference(), context.affectsVersionsField.getReference(), context.fixVersionsField.getReference(),
      context.summaryField.getAttribute(), context.securityLevelField.getReference(), context.originalEstimateField.getAttribute());

    context.fieldRenderer.collect(target);

    context.worklogSource.collect(context.worklogsField, target);
    context.stateHolder.collect(target);
    // Runs last, after every other attribute has been collected.
    target.setUpdatedAttribute(context.updatedField.getAttribute());
  }

  private void addLinkIfNeeded(AttributeCollector target) {
    // when the project is requested but not added yet, the description goes in before it
    Artifact artifact = context.projectField.getReference();
    if (target.contains(artifact) && !target.isAdded(artifact)) {
      target.add(context.descriptionField.getAttribute());
      target.add(artifact);
    }
  }

  @Override
  public ResolvedChange resolve(FieldValue changedAttribute, Factory changeFactory) {
    return context.historyTracker.resolve(changedAttribute, changeFactory);
  }
}
