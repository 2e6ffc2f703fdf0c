/*
 * Defines a focusable form control that owns one optional inner control (content) and a list of
 * action handlers, and passes model refresh, model binding, layout and copying on to both. During
 * measure it puts itself into the form's focus order at its serial index, and takes itself out
 * again when its bound item is not relevant or is read-only. Events go first to every handler
 * whose event name matches, then to handleEvent. handleEvent tracks focus and adds the control to
 * or removes it from the focus order as the relevance and read-only state of its bound item
 * change.
 */
package unnamed;

import java.util.Vector;

public abstract class FormControl extends AbstractControl implements SelectableItem {
	
	/**
	 * Position in the form's focus order; stays -1 until setFocusSerial assigns one.
	 */
	public int index = -1;
	public boolean focused;
	public Vector handlers = new Vector();
	public boolean pending;
	public boolean expanded;

	public FormControl(String name) {
		super(name);
	}
	
	public final void refreshModel() {
		super.refreshModel();
		if (content != null) {
			content.refreshModel();
		}
		// The handler loop is skipped if the public handlers field has been set to null; parent
		// and content are still refreshed.
		if (handlers == null) {
			return;
		}
		for (int i = 0; i < this.handlers.size(); i++) {
			ActionElement handler = (ActionElement) this.handlers.elementAt(i);
			handler.refreshModel();
		}
	}

	public void bindContent(FormModel form) {
		if (handlers == null) {
			return;
		}
		// Handlers are bound to the form before the parent class binds the content.
		for (int i = 0; i < this.handlers.size(); i++) {
			ActionElement handler = (ActionElement) this.handlers.elementAt(i);
			handler.bindModel(form);
		}
		super.bindContent(form);
	}

	public void measure(FormModel form) {
		form.insertFocusable(this.index, this);
		if (this.getBoundBinding() != null) {
			BindItem binding = this.getBoundBinding();
			if (!binding.isRelevant() || binding.isReadonly()) {
				getDocument().removeFocusable(this);
			}
		}
		// The parent must be a LayoutBox. Example: outer width 240 with border 1, margin 2 and
		// padding 3 gives 240 - 12 = 228, so a width of 300 is clamped to 228.
		int maxWidth = ((LayoutBox) parent).getOuterWidth();
		maxWidth -= (this.border + this.margin + this.padding) * 2;
		this.contentWidth = this.width > maxWidth ? maxWidth : this.width;
		this.contentHeight = this.height;
		if (this.content != null) {
			this.content.layout(form);
		}
	}

	/**
	 * Adds the same border, margin and padding on both sides that measure subtracted from the
	 * width.
	 */
	public final int getOuterHeight() {
		return this.contentHeight + (this.border + this.margin + this.padding) * 2;
	}

	/**
	 * The content is offered the row first; if it rejects the row, the control rejects it too and
	 * the parent class is not asked.
	 */
	public final boolean accept(Row row) {
		if (this.requiresChild() && this.content != null) {
			if (!this.content.accept(row)) {
				return false;
			}
		}
		return super.accept(row);
	}
	
	/**
	 * Subclasses return false to keep their content out of row placement in accept.
	 */
	public boolean requiresChild() {
		return true;
	}
	
	public final int getFocusSerial() {
		return this.index;
	}
	
	public final void setFocusSerial(int index) {
		this.index = index;
	}
	
	/**
	 * Slot 0 is left null; the 13 event names fill slots 1 to 13.
	 */
	public final String[] getEventNames() {
		String[] names = new String[14];
		names[1] = "xforms-help";
		names[2] = "xforms-hint";
		names[3] = "xforms-value-changed";
		names[4] = "xforms-valid";
		names[5] = "xforms-invalid";
		names[6] = "xforms-readonly";
		names[7] = "xforms-readwrite";
		names[8] = "xforms-required";
		names[9] = "xforms-optional";
		names[10] = "xforms-enabled";
		names[11] = "xforms-disabled";
		names[12] = "xforms-in-range";
		names[13] = "xforms-out-of-range";
		return names;
	}
	
	/**
	 * Handlers run before handleEvent, but only handleEvent's result is returned.
	 */
	public boolean processEvent(UiEvent event) {
		for (int i = 0; i < this.handlers.size(); i++) {
			ActionElement handler = (ActionElement) this.handlers.elementAt(i);
			if (handler.isEventNamed(event.type)) {
				handler.handleEvent(event);
			}
		}
		return handleEvent(event);
	}
	
	public boolean handleEvent(UiEvent event) {
		// Event types are compared by reference, so event.type must be the same interned string
		// constant, as string literals are.
		if (event.type == "xforms-model-construct-done") {
			bindModel((FormModel) event.target);
		} else if (event.type == "DOMFocusIn") {
			this.focused = true;
			// Scrolls so that the control's whole outer height, starting at its absolute y, is
			// visible.
			event.context.ensureVisible(0, getAbsoluteY(), getOuterHeight());
		} else if (event.type == "DOMFocusOut") {
			this.focused = false;
		} else if (event.type == "xforms-enabled") {
			if (getBoundBinding() == null) {
				return false;
			}
			// Only an event whose target is the bound item's relevant property puts the control
			// back; events about other properties leave the focus order alone.
			if (event.target == getBoundBinding().relevantProperty) {
				getDocument().insertFocusable(this.index, this);
			}
		} else if (event.type == "xforms-disabled") {
			if (getBoundBinding() == null) {
				return false;
			}
			if (event.target == getBoundBinding().relevantProperty) {
				getDocument().removeFocusable(this);
			}
		} else if (event.type == "xforms-readwrite") {
			if (getBoundBinding() == null) {
				return false;
			}
			if (event.target == getBoundBinding().readonlyProperty) {
				getDocument().insertFocusable(this.index, this);
			}
		} else if (event.type == "xforms-readonly") {
			if (getBoundBinding() == null) {
				return false;
			}
			if (event.target == getBoundBinding().readonlyProperty) {
				getDocument().removeFocusable(this);
			}
		} else if (event.type == "xforms-focus") {
			// A focus request is accepted only when the control is bound to an item that is
			// writable and relevant.
			if (getBoundBinding() != null && !getBoundBinding().isReadonly() && getBoundBinding().isRelevant()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The child must not be null; it is reparented to this control.
	 */
	public final void setChild(AbstractControl child) {
		this.content = child;
		this.content.parent = this;
	}
	
	public final void addHandler(ActionElement handler) {
		handler.parent = this;
		this.handlers.addElement(handler);
	}
	
	/**
	 * The content and every handler are deep-copied into the same model and reparented to the copy
	 * through setChild and addHandler.
	 */
	public final Node copy(Model context) {
		FormControl control = (FormControl) super.copy(context);
		if (this.content != null) {
			AbstractControl copy = (AbstractControl) this.content.copy(context);
			control.setChild(copy);
		}
		if (!this.handlers.isEmpty()) {
			for (int i = 0; i < this.handlers.size(); i++) {
				ActionElement handler = (ActionElement) this.handlers.elementAt(i);
				handler = (ActionElement) handler.copy(context);
				control.addHandler(handler);
			}
		}
		return control;
	}
	
}
