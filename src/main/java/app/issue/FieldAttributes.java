package app.issue;

/**
 * The attribute keys of stored fields, such as OWNER; the same keys as IssueAttributes.
 */
class FieldAttributes extends IssueAttributes {
}
