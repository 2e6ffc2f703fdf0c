/*
 * Empty control whose paint and layout do nothing; EMPTY is returned when no control holds focus.
 */
package unnamed;

public final class NullControl extends FormControl {
	public static final NullControl EMPTY = new NullControl();

	public NullControl() {
		super("null");
	}

	public final void paint(Painter p) {
	}

	public final void layout(FormModel form) {
	}
}
