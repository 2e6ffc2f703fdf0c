/*
 * Empty marker type used as an extra constructor parameter; DivideConnection passes null.
 */
package unnamed;

public final class DivideAccessTag {
}
