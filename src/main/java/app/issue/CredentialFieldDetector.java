/*
 * Accepts a form only when FormTypes classifies it as a login form and its field list holds one
 * field whose name, passed through Util.lower, ends in os_username and another whose name ends in
 * os_password.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import jira.LoginOperation;

import org.almworks.util.Util;

public class CredentialFieldDetector extends AbstractFilter<HtmlForm> {
    final LoginOperation owner;

    public CredentialFieldDetector(LoginOperation owner) {

        this.owner = owner;
    }

    public boolean accepts(HtmlForm form) {
        if (FormTypes.of(form) != FormTypes.LOGIN) {
            return false;
        }
        List fields = form.getFields().toList();
        boolean hasUsername = false;
        boolean hasPassword = false;
        for (Iterator ii = fields.iterator(); ii.hasNext();) {
            ComponentPair pair = (ComponentPair) ii.next();
            String category = Util.lower((String) pair.getFirst());
            if (category.endsWith("os_username")) {
                hasUsername = true;
            } else if (category.endsWith("os_password")) {
                hasPassword = true;
            }
            // Returns as soon as both kinds have been seen, in either order; a form with only one
            // kind, or with no fields, falls through to false.
            if (hasPassword && hasUsername) {
                return true;
            }
        }
        return false;
    }
}
