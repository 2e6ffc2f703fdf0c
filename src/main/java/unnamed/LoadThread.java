/*
 * Installs a loaded document on the canvas, either as a new form or as the data of one instance,
 * then asks the canvas to activate and repaint. setForm or setInstanceDocument must be called
 * before run, and each registers this loader on the canvas. For an instance, the owning model is
 * rebuilt, recalculated, revalidated and refreshed in that order. Failures go to showFailure with
 * the exception's code, or 0 for unexpected ones.
 */
package unnamed;

public final class LoadThread extends Thread {

	public AppCanvas owner;
	private InstanceElement target;
	private Model document;

	public LoadThread(AppCanvas canvas) {
		this.owner = canvas;
	}

	public final void setForm(FormModel form) {
		this.owner.loader = this;
		this.target = null;
		this.document = form;
	}

	public final void setInstanceDocument(InstanceElement target, Model document) {
		this.owner.loader = this;
		this.target = target;
		this.document = document;
	}

	public final void run() {
		try {
			if (this.target == null) {
				applyForm();
				owner.startForm();
			} else {
				applyInstanceDocument();
			}
			owner.requestActivate();
			owner.requestRepaint();
			owner.activateForm();
			owner.repaintIfPending();
		} catch (ErrorCodeException e) {
			owner.showFailure(e.code, e);
		} catch (Exception e) {
			e.printStackTrace();
			owner.showFailure(0, e);
		}
	}

	private void applyForm() throws ErrorCodeException {
		// A null document is reported as error code 1.
		if (this.document == null) {
			throw new ErrorCodeException(1);
		}
		FormModel form = (FormModel) this.document;
		this.owner.setForm(form);
	}

	private void applyInstanceDocument() throws ErrorCodeException {
		if (this.document == null) {
			throw new ErrorCodeException(1);
		}
		this.target.setInstanceRoot(this.document);
		// The instance's parent block must be a ModelElement.
		ModelElement model = (ModelElement) this.target.getParentBlock();
		model.rebuild();
		model.recalculate();
		model.revalidate();
		model.processEvent(new UiEvent("xforms-refresh", model, null, true, false, this.owner));
	}

}
