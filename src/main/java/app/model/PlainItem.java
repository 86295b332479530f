/*
 * Concrete Item with no fields or behavior of its own.
 */
package app.model;

public class PlainItem extends Item {

}
