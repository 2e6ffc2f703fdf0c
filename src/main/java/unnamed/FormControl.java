package unnamed;

import java.util.Vector;

public abstract class FormControl extends AbstractControl implements SelectableItem {
	
	public int index = -1;
	public boolean focused;
	public Vector children = new Vector();
	public boolean pending;

	public FormControl(String name) {
		super(name);
	}
	
	public final void reinitialize() {
		super.reinitialize();
		if (child != null) {
			child.reinitialize();
		}
		if (children == null) {
			return;
		}
		for (int i = 0; i < this.children.size(); i++) {
			ActionElement children = (ActionElement) this.children.elementAt(i);
			children.reinitialize();
		}
	}

	public void bindContent(FormModel form) {
		if (children == null) {
			return;
		}
		for (int i = 0; i < this.children.size(); i++) {
			ActionElement children = (ActionElement) this.children.elementAt(i);
			children.bindModel(form);
		}
		super.bindContent(form);
	}

	public void begin(FormModel form) {
		form.insertFocusable(this.index, this);
		if (this.getBoundBinding() != null) {
			BindItem binding = this.getBoundBinding();
			if (!binding.isBindable() || binding.isEnabled()) {
				getForm().removeFocusable(this);
			}
		}
		int maxWidth = ((LayoutBox) parent).getOuterWidth();
		maxWidth -= (this.border + this.margin + this.padding) * 2;
		this.contentWidth = this.width > maxWidth ? maxWidth : this.width;
		this.contentHeight = this.height;
		if (this.child != null) {
			this.child.layout(form);
		}
	}

	public final int getOuterHeight() {
		return this.contentHeight + (this.border + this.margin + this.padding) * 2;
	}

	public final boolean accept(Row row) {
		if (this.requiresChild() && this.child != null) {
			if (!this.child.accept(row)) {
				return false;
			}
		}
		return super.accept(row);
	}
	
	public boolean requiresChild() {
		return true;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	public final void setIndex(int index) {
		this.index = index;
	}
	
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
	
	public final boolean dispatchEvent(UiEvent event) {
		for (int i = 0; i < this.children.size(); i++) {
			ActionElement handler = (ActionElement) this.children.elementAt(i);
			if (handler.isEventNamed(event.type)) {
				handler.handleEvent(event);
			}
		}
		return handleEvent(event);
	}
	
	public boolean handleEvent(UiEvent event) {
		if (event.type == "xforms-model-construct-done") {
			bindModel((FormModel) event.target);
		} else if (event.type == "DOMFocusIn") {
			this.focused = true;
			event.context.ensureVisible(0, getAbsoluteY(), getOuterHeight());
		} else if (event.type == "DOMFocusOut") {
			this.focused = false;
		} else if (event.type == "xforms-enabled") {
			if (getBinding() == null) {
				return false;
			}
			if (event.target == (((BindItem) getBinding()).relevantProperty)) {
				getForm().insertFocusable(this.index, this);
			}
		} else if (event.type == "xforms-disabled") {
			if (getBinding() == null) {
				return false;
			}
			if (event.target == (((BindItem) getBinding()).relevantProperty)) {
				getForm().removeFocusable(this);
			}
		} else if (event.type == "xforms-readwrite") {
			if (getBinding() == null) {
				return false;
			}
			if (event.target == (((BindItem) getBinding()).readonlyProperty)) {
				getForm().insertFocusable(this.index, this);
			}
		} else if (event.type == "xforms-readonly") {
			if (getBinding() == null) {
				return false;
			}
			if (event.target == (((BindItem) getBinding()).readonlyProperty)) {
				getForm().removeFocusable(this);
			}
		} else if (event.type == "xforms-focus") {
			if (getBinding() != null && !getBoundBinding().isEnabled() && getBoundBinding().isBindable()) {
				return true;
			}
		}
		return false;
	}
	
	public final void setChild(AbstractControl child) {
		this.child = child;
		this.child.parent = this;
	}
	
	public final void addHandler(ActionElement handler) {
		attachNode((Node) handler);
		this.children.addElement(handler);
	}
	
	public final Node copy(Model context) {
		FormControl control = (FormControl) super.copy(context);
		if (this.child != null) {
			AbstractControl copy = (AbstractControl) this.child.copy(context);
			control.setChild(copy);
		}
		if (!this.children.isEmpty()) {
			for (int i = 0; i < this.children.size(); i++) {
				ActionElement handler = (ActionElement) this.children.elementAt(i);
				handler = (ActionElement) handler.copy(context);
				control.addHandler(handler);
			}
		}
		return control;
	}
	
}
