/*
 * Implements the model element of a form: it keeps the form's instances, binds, submissions and
 * model-level actions, and runs the model's event-driven life cycle. Each event goes first to
 * every action registered for its name, then to handleEvent. Construction loads each instance,
 * binds submissions, actions and binds to the form, initializes the binds, and then runs rebuild,
 * recalculate and revalidate in turn. Revalidate re-evaluates each bind's states and broadcasts an
 * event for each state that changed, while refresh and reset rebind the form and schedule
 * activation and repaint of the canvas.
 */
package unnamed;

import java.util.Vector;

public final class ModelElement extends ElementTemplate implements EventListener {
	
	private Vector instances = new Vector();
	private Vector binds = new Vector();
	private Vector triggers = new Vector();
	private Vector actions = new Vector();
	
	public ModelElement() {
		super("model");
	}
	
	public final String getText() {
		return null;
	}
	
	/**
	 * Dispatches through processEvent, so model actions for the event run before handleEvent, with
	 * the form's canvas as context; recalculate and revalidate below work the same way.
	 */
	public final void rebuild() {
		UiEvent event = new UiEvent("xforms-rebuild", this, null, true, false, ((FormModel) getModel()).canvas);
		processEvent(event);
		if (event.stopped) {
			return;
		}
	}
	
	public final void recalculate() {
		UiEvent event = new UiEvent("xforms-recalculate", this, null, true, false, ((FormModel) getModel()).canvas);
		processEvent(event);
		if (event.stopped) {
			return;
		}
	}
	
	public final void revalidate() {
		UiEvent event = new UiEvent("xforms-revalidate", this, null, true, false, ((FormModel) getModel()).canvas);
		processEvent(event);
		if (event.stopped) {
			return;
		}
	}
	
	public final void accept(Node node) {
		if (node instanceof FormModel) {
			((FormModel) node).addPage(this);
		}
	}
	
	/**
	 * Maps the model tag to this class in the parser, so parsed model elements are created as
	 * ModelElement.
	 */
	public static final void register() {
		MarkupParser.registerElement("model", new ModelElement().getClass());
	}

	/**
	 * Returns the first instance whose matchesRoot accepts the node, or null if none does.
	 */
	public final InstanceElement findInstance(Node root) {
		for (int i = 0; i < this.instances.size(); i++) {
			InstanceElement instance = (InstanceElement) this.instances.elementAt(i);
			if (instance.matchesRoot(root)) {
				return instance;
			}
		}
		return null;
	}

	/**
	 * The first instance added is the default; null while there are none.
	 */
	public final InstanceElement getDefaultInstance() {
		if (this.instances.size() > 0) {
			return (InstanceElement) this.instances.elementAt(0);
		}
		return null;
	}
	
	public final void addInstance(InstanceElement instance) {
		this.instances.addElement(instance);
	}

	public final void addAction(ActionElement action) {
		this.actions.addElement(action);
	}

	public final void addBind(Binding bind) {
		this.binds.addElement(bind);
		bind.parent = this;
	}
	
	public final void addTrigger(Submission trigger) {
		this.triggers.addElement(trigger);
		trigger.parent = this;
	}
	
	/**
	 * Actions whose event name matches run first; only handleEvent's result is returned, and that
	 * is always false.
	 */
	public final boolean processEvent(UiEvent event) {
		for (int i = 0; i < this.actions.size(); i++) {
			ActionElement action = (ActionElement) this.actions.elementAt(i);
			if (action.isEventNamed(event.type)) {
				action.handleEvent(event);
			}
		}
		return handleEvent(event);
	}
	
	public final String[] getEventNames() {
		String[] default_names = new String[9];
		default_names[0] = "xforms-model-construct";
		default_names[1] = "xforms-model-construct-done";
		default_names[2] = "xforms-ready";
		default_names[3] = "xforms-model-destruct";
		default_names[4] = "xforms-rebuild";
		default_names[5] = "xforms-refresh";
		default_names[6] = "xforms-revalidate";
		default_names[7] = "xforms-recalculate";
		default_names[8] = "xforms-reset";
		return default_names;
	}
	
	public final boolean handleEvent(UiEvent event) {
		if (event.type == "xforms-model-construct") {
			// A model with no instances gets a new InstanceElement, so getDefaultInstance returns
			// one after construction.
			if (this.instances.isEmpty()) {
				this.instances.addElement(new InstanceElement());
			}

			// Load every instance, then bind triggers, actions and binds to the model
			for (int i = 0; i < this.instances.size(); i++) {
				InstanceElement instance = (InstanceElement) this.instances.elementAt(i);
				if (instance == null) {
					continue;
				}
				instance.load(event.context);
			}
			
			for (int i = 0; i < this.triggers.size(); i++) {
				Submission trigger = (Submission) this.triggers.elementAt(i);
				if (trigger == null) {
					continue;
				}
				trigger.bindModel((FormModel) getModel());
			}

			for (int i = 0; i < this.actions.size(); i++) {
				ActionElement action = (ActionElement) this.actions.elementAt(i);
				if (action == null) {
					continue;
				}
				action.bindModel((FormModel) getModel());
			}	
				
			for (int i = 0; i < this.binds.size(); i++) {
				Binding bind = (Binding) this.binds.elementAt(i);
				if (bind == null) {
					continue;
				}
				bind.bindModel((FormModel) getModel());
				// Each bind is bound to the form before it is initialized.
				bind.initialize();
			}

			// Runs rebuild, recalculate and revalidate in turn
			UiEvent next = new UiEvent("xforms-rebuild", this, event, null, true, true);
			handleEvent(next);
			next.setType("xforms-recalculate");
			handleEvent(next);
			next.setType("xforms-revalidate");
			handleEvent(next);

		} else if (event.type == "xforms-model-construct-done") {
			// Nothing to do
		} else if (event.type == "xforms-ready") {
			// Nothing to do
		} else if (event.type == "xforms-model-destruct") {
			// Nothing to do
		} else if (event.type == "xforms-rebuild") {

			// Rebind every bind to the model
			for (int i = 0; i < this.binds.size(); i++) {
				Binding bind = (Binding) this.binds.elementAt(i);
				if (bind == null) {
					continue;
				}
				bind.bindModel((FormModel) getModel());
			}
		} else if (event.type == "xforms-refresh") {

			// Rebind the whole form
			FormModel form = (FormModel) this.parent;
			form.getRoot().bindModel(form);

			// Schedule update form view
			event.context.requestActivate();
			event.context.requestRepaint();

		} else if (event.type == "xforms-revalidate") {

			// Update all validations
			for (int i = 0; i < this.binds.size(); i++) {
				Binding bind = (Binding) this.binds.elementAt(i);
				if (bind == null) {
					continue;
				}
				// Each bind is rebound before its states are re-evaluated.
				bind.bindModel((FormModel) getModel());
				
				// Dispatches the changed properties
				refreshBind(bind, event);
			}

		} else if (event.type == "xforms-recalculate") {

			// Recalculate every bind
			for (int i = 0; i < this.binds.size(); i++) {
				Binding bind = (Binding) this.binds.elementAt(i);
				if (bind == null) {
					continue;
				}
				bind.bindModel((FormModel) getModel());
				bind.recalculate();
			}

		} else if (event.type == "xforms-reset") {

			// Reload every instance
			FormModel form = (FormModel) getModel();
			for (int i = 0; i < this.instances.size(); i++) {
				InstanceElement instance = (InstanceElement) this.instances.elementAt(i);
				instance.load(form.canvas);
			}

			// Reinitialize and rebind the form
			form.getRoot().refreshModel();
			form.getRoot().bindModel(form);

			// Schedule activate/repaint
			form.canvas.requestActivate();
			form.canvas.requestRepaint();
		}
		return false;
	}

	/**
	 * For readonly, required, enabled and valid in that order, the old value is saved, updated and
	 * compared, and a matching event goes to the parent form only on a change. One event object
	 * targeting the bind is reused with its type changed. Example: readonly going from false to
	 * true broadcasts xforms-readonly, and a state that stays the same sends nothing.
	 */
	public final void refreshBind(Binding bind, UiEvent cause) {
		
		boolean flag = false;
		UiEvent event = new UiEvent(null, bind, cause, null, true, false);

		// Evaluates readonly changes
		flag = bind.readonly;
		bind.updateReadonly();
		if (flag != bind.readonly) {
			if (bind.readonly) {
				event.setType("xforms-readonly");
			} else {
				event.setType("xforms-readwrite");
			}
			((FormModel) this.parent).broadcastEvent(event);
		}
		
		// Evaluates required changes
		flag = bind.required;
		bind.updateRequired();
		if (flag != bind.required) {
			if (bind.required) {
				event.setType("xforms-required");
			} else {
				event.setType("xforms-optional");
			}
			((FormModel) this.parent).broadcastEvent(event);
		}
		
		// Evaluates enabled changes
		flag = bind.enabled;
		bind.updateEnabled();
		if (flag != bind.enabled) {
			if (bind.enabled) {
				event.setType("xforms-enabled");
			} else {
				event.setType("xforms-disabled");
			}
			((FormModel) this.parent).broadcastEvent(event);
		}
		
		// Evaluates valid changes
		flag = bind.valid;
		bind.updateValid();
		if (flag != bind.valid) {
			if (bind.valid) {
				event.setType("xforms-valid");
			} else {
				event.setType("xforms-invalid");
			}
			((FormModel) this.parent).broadcastEvent(event);
		}
		
	}
	
}
