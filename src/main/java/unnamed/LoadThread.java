package unnamed;

public final class LoadThread extends Thread {

	public AppCanvas owner;
	private InstanceElement model;
	private Model instance;

	public LoadThread(AppCanvas control) {
		this.owner = control;
	}

	public final void setInstance(FormModel instance) {
		this.owner.loader = this;
		this.model = null;
		this.instance = instance;
	}

	public final void setModelInstance(InstanceElement model, Model instance) {
		this.owner.loader = this;
		this.model = model;
		this.instance = instance;
	}

	public final void run() {
		try {
			if (this.model == null) {
				applyInstance();
				owner.startForm();
			} else {
				runModel();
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

	private void applyInstance() throws ErrorCodeException {
		if (this.instance == null) {
			throw new ErrorCodeException(1);
		}
		FormModel form = (FormModel) this.instance;
		this.owner.setForm(form);
	}

	private void runModel() throws ErrorCodeException {
		if (this.instance == null) {
			throw new ErrorCodeException(1);
		}
		this.model.setInstanceRoot(this.instance);
		ModelElement model = (ModelElement) this.model.getParentBlock();
		model.rebuild();
		model.recalculate();
		model.revalidate();
		model.processEvent(new UiEvent("xforms-refresh", model, null, true, false, this.owner));
	}

}
