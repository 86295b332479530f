/*
 * Common base type for every entry a row can hold; it has no members.
 */
package app.model;

public abstract class Item {

}
