package unnamed;

import java.util.Vector;

public final class Submission extends BindingControl implements Submittable, EventListener {
	private Vector actions = new Vector();

	public Submission() {
		super("submission");
	}

	public final void bindContent(FormModel document) {
		if (this.actions == null) {
			return;
		}

		for(int i = 0; i < this.actions.size(); ++i) {
			Action a;
			(a = (Action)this.actions.elementAt(i)).bindModel(document);
		}

	}

	public final void submit(AppCanvas canvas) {
		UiEvent ev;
		if ((ev = new UiEvent("xforms-submit", true, false)).stopped) {
			return;
		}

		canvas.execute(canvas.createActionFor(this));
	}

	public final boolean handleEvent(UiEvent e) {
		return false;
	}

	public final String[] getEventNames() {
		return new String[0];
	}

	public final boolean canFocus(UiEvent e) {
		return false;
	}

	public final void accept(Node parent) {
		if (parent instanceof ActionHost) {
			((ActionHost)parent).addSubmission(this);
		}

	}

	public final void onComplete(Transfer t) {
		new UiEvent("xforms-submit-done", true, false);
	}

	public final void onFailure(Transfer t, Exception e) {
		UiEvent ev = new UiEvent("xforms-submit-error", true, false);
		((ActionHost)this.getParentBlock()).dispatch(ev);
	}

	public final String getAction() {
		return this.getAttribute("action");
	}
}
