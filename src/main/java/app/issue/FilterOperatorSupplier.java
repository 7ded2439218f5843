/*
 * Supplies the filter operator that OperatorFactory builds for an action context.
 */
package app.issue;

class FilterOperatorSupplier extends AbstractOperatorSupplier {
	protected FilterOperator createOperator(ActionContext context) {
		return OperatorFactory.forContext(context);
	}
}
