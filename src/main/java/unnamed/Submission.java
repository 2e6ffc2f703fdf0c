/*
 * Submission element that sends the form through the canvas. submit fires xforms-submit at the
 * parent ModelElement and, unless a handler stops the event, rebinds and executes a request built
 * for this submission. As a load listener, it reports the outcome as xforms-submit-done or
 * xforms-submit-error through the same parent. Registered actions are bound together with it in
 * bindContent.
 */
package unnamed;

import java.util.Vector;

public final class Submission extends BindingControl implements LoadListener, EventListener {
	private Vector actions = new Vector();

	public Submission() {
		super("submission");
	}

	public final void bindContent(FormModel document) {
		if (this.actions == null) {
			return;
		}

		for(int i = 0; i < this.actions.size(); ++i) {
			ActionElement a;
			(a = (ActionElement)this.actions.elementAt(i)).bindModel(document);
		}

	}

	public final void submit(AppCanvas canvas) {
		// The parent block must be a ModelElement, and accept adds a submission only to one. A
		// stopped event cancels the request.
		UiEvent ev = new UiEvent("xforms-submit", this, null, true, false, canvas);
		((ModelElement)this.getParentBlock()).processEvent(ev);
		if (ev.stopped) {
			return;
		}

		bindModel((FormModel) getModel()); // the ref again, over the instance as it is now
		canvas.execute(canvas.createSubmissionRequest(this));
	}

	public final boolean handleEvent(UiEvent e) {
		return false;
	}

	public final String[] getEventNames() {
		return new String[0];
	}

	public final boolean processEvent(UiEvent e) {
		return false;
	}

	public final void accept(Node parent) {
		if (parent instanceof ModelElement) {
			((ModelElement)parent).addTrigger(this);
		}

	}

	public final void onLoaded(Transfer t) {
		UiEvent ev = new UiEvent("xforms-submit-done", this, null, true, false, ((FormModel) getModel()).canvas);
		((ModelElement)this.getParentBlock()).processEvent(ev);
	}

	public final void onLoadFailed(Transfer t, Exception e) {
		UiEvent ev = new UiEvent("xforms-submit-error", this, null, true, false, ((FormModel) getModel()).canvas);
		((ModelElement)this.getParentBlock()).processEvent(ev);
	}

	public final void addAction(ActionElement action) {
		this.actions.addElement(action);
	}

	public final String getAction() {
		return this.getAttribute("action");
	}
}
