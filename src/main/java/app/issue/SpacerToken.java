/*
 * Declares no members; an instance carries no state beyond its identity and type.
 */
package app.issue;

class SpacerToken {
}
