/*
 * An empty FieldValues subclass that serves as a SOAP bean mapping type.
 */
package app.issue;

public class RemotePermissionScheme extends FieldValues {
}
