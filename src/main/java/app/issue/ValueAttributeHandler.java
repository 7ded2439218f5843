/*
 * Collects user choices from the value attributes of XML elements for the resolver set's user
 * field. The unassigned marker maps to the field's unassigned value, and the current-user marker
 * maps to the connection's current user. Any other value is looked up as a user. Each value found
 * is wrapped in an OptionItem and appended to the result.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.jdom.Element;

class ValueAttributeHandler extends ElementValuesResolver {
    private final String expectedValue;
    final ResolverSet owner;

    /**
     * Creates handler that collects values from value attributes
     *
     * @param expectedValue expected value of unassigned value
     */
    public ValueAttributeHandler(ResolverSet owner1, ColumnSpec fields, String expectedValue) {
        super(owner1, fields);
        owner = owner1;
        this.expectedValue = expectedValue;
    }

    /**
     * Search for value attributes, turn into collection
     */
    @Override
    protected void collectValues(Element item, List result) {
        ValueFieldSpec state = owner.fields.userField;
        String value = item.getAttributeValue("value");
        // Elements without a value attribute add nothing.
        if (value == null)
            return;
        ColumnValue wrapper = null;
        // The expected value is checked first, so it is never looked up as a user; it must not be
        // null, as equals is called on it.
        if (expectedValue.equals(value)) {
            wrapper = state.getUnassigned();
        } else {
            try {
                Artifact user = null;
                if ("issue_current_user".equals(value))
                    user = owner.connection.getContext().getCurrentUser();
                else
                    user = state.findUser(value, owner.connection.getContext().getUsers());
                // A value that matches no user adds nothing.
                if (user != null) {
                    FieldType3 model = state.getRenderer();
                    wrapper = ((ValueFactoryService) ServiceLocator.get(ValueFactoryService.class)).getFactory().createValue(user, model);
                }
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked because collectValues cannot declare it.
                throw new RuntimeInterruptedException(e);
            } catch (LookupException ex) {
                // A failed lookup is only logged at debug level and adds nothing.
                Log.debug(ex);
            }
        }
        if (wrapper != null)
            result.add(new OptionItem(wrapper));
    }
}
