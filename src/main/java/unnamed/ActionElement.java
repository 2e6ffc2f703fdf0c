package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;

/**
 * This class implements the actions and event handlers which are the
 * core of XForms processing. EventListener enables it to receive events
 * (XForms or otherwise) from other components.
 *
 */
public final class ActionElement extends BindingControl implements EventListener, StreamConsumer {

	/** Set when a child action requires the model to be rebuilt. */
	private boolean rebuildPending;

	/** Set when a child action requires the model to be recalculated. */
	private boolean recalcPending;

	/** Set when a child action requires the model to be revalidated. */
	private boolean revalidatePending;

	/** Set when a child action requires the view to be refreshed. */
	private boolean refreshPending;

	/** Expression bound to an attribute other than ref or nodeset,
	    giving the value or position used by this action. */
	private ExprBlock operandExpr;

	/** A buffer containing the message to be displayed by &lt;message&gt;. */
	private String messageText;

	/** The model to which pending rebuild, recalculate, revalidate and
	    refresh events are dispatched, if any. */
	private ModelElement contextModel;

	/**
	 * Creates an ActionElement of type &lt;action&gt;, which
	 * acts as a manager for other ActionElements.
	 */
	public ActionElement() {
		super("action");
	}

	/**
	 * Determine whether this ActionElement listens for a given event type.
	 */
	public final boolean isEventNamed(String eventType) {
		// Matches only the event attribute in the XML Events namespace, compared exactly;
		// eventType must not be null, and an element without that attribute matches nothing.
		return eventType.equals(getAttributeInNamespace("event", "http://www.w3.org/2001/xml-events"));
	}

	/**
	 * Handle an event generated anywhere else by performing this action.
	 */
	public final boolean handleEvent(UiEvent e) {
		// Always returns false, because every path through processEvent does.
		return processEvent(e);
	}

	public final String[] getEventNames() {
		// No event names are advertised here; which event triggers this action is decided by
		// isEventNamed.
		return new String[0];
	}

	/**
	 * Activate the action indicated by this ActionElement instance.
	 * The actions are as follows:
	 * <ul>
	 * <li>action - run the child actions, then dispatch the rebuild, recalculate,
	 *    revalidate and refresh events they requested</li>
	 * <li>dispatch - dispatch an event specified by an attribute to the node named by "target"</li>
	 * <li>rebuild - dispatch xforms-rebuild to the model and clear the parent's pending rebuild</li>
	 * <li>recalculate - dispatch xforms-recalculate to the model and clear the parent's pending recalculation</li>
	 * <li>revalidate - dispatch xforms-revalidate to the model and clear the parent's pending revalidation</li>
	 * <li>refresh - dispatch xforms-refresh to the model and clear the parent's pending refresh</li>
	 * <li>setfocus - dispatch a focus event for the control identified by an attribute</li>
	 * <li>load - load the resource named in an attribute</li>
	 * <li>setvalue - set the value of the node being bound to by an XPath expression</li>
	 * <li>send - activates a submission referenced by this instance</li>
	 * <li>reset - dispatch xforms-reset to the model and clear all of the parent's pending flags</li>
	 * <li>message - display a text message to the user</li>
	 * <li>insert - inserts a copy of the last bound node into the model</li>
	 * <li>delete - removes an instance node from its parent</li>
	 * <li>setindex - not implemented</li>
	 * </ul>
	 */
	public final boolean processEvent(UiEvent e) {
		// Bindings and node sets are brought up to date before any action runs, so each branch
		// below sees the current bound nodes.
		FormModel form = (FormModel) getModel();
		prepareActions(form);
		if ("action".equals(getAttribute("name"))) {
			// Child actions raise these flags on this element, so they are cleared first to
			// dispatch only what this run requested.
			this.rebuildPending = this.recalcPending = this.revalidatePending = this.refreshPending = false;
			for (int i = 0; i < getChildCount(); i++) {
				ActionElement child = (ActionElement) getChildElement(i);
				if (child != null) {
					child.processEvent(e);
				}
			}
			// One event object is reused and retyped, giving the fixed order rebuild, recalculate,
			// revalidate, refresh; without a context model the events go to page 0.
			UiEvent e2 = new UiEvent("xforms-rebuild", this, e, null, true, true);
			if (rebuildPending)
				if (contextModel != null)
					contextModel.processEvent(e2);
				else
					form.getPage(0).processEvent(e2);
			if (recalcPending) {
				e2.setType("xforms-recalculate");
				if (contextModel != null)
					contextModel.processEvent(e2);
				else
					form.getPage(0).processEvent(e2);
			}
			if (revalidatePending) {
				e2.setType("xforms-revalidate");
				if (contextModel != null)
					contextModel.processEvent(e2);
				else
					form.getPage(0).processEvent(e2);
			}
			if (refreshPending) {
				e2.setType("xforms-refresh");
				if (contextModel != null)
					contextModel.processEvent(e2);
				else
					form.getPage(0).processEvent(e2);
			}
		}
		else if ("send".equals(getAttribute("name"))) {
			String name = getAttribute("submission");
			// A send without a submission attribute does nothing; a binding that is not a
			// Submission is ignored too.
			if (name == null)
				return false;
			Node submissionNode = form.getBinding(name);
			if (submissionNode != null && (submissionNode instanceof Submission))
				((Submission) submissionNode).submit(form.canvas);
			return false;
		}
		else if ("dispatch".equals(getAttribute("name"))) {
			UiEvent dispatchEvt = new UiEvent(this.getAttribute("eventtype"), this, e);
			// The node named by target must be an EventListener for the cast to succeed; a missing
			// binding is skipped.
			EventListener target = (EventListener) form.getBinding(getAttribute("target"));
			if (target != null)
				target.processEvent(dispatchEvt);
		}
		else if ("rebuild".equals(getAttribute("name"))) {
			// Dispatched to the page named by the model attribute, or to getPage(null) without it;
			// then the parent's pending rebuild is cleared so it is not sent twice. The parent
			// must be an ActionElement.
			UiEvent dispatchEvt = new UiEvent("xforms-rebuild", this, e, null, true, true);
			if (this.getAttribute("model") != null) {
				form.getPage(getAttribute("model")).processEvent(dispatchEvt);
			}
			else {
				form.getPage(null).processEvent(dispatchEvt);
			}
			((ActionElement) this.parent).rebuildPending = false;
		}
		else if ("recalculate".equals(getAttribute("name"))) {
			UiEvent dispatchEvt = new UiEvent("xforms-recalculate", this, e, null, true, true);
			if (this.getAttribute("model") != null) {
				form.getPage(getAttribute("model")).processEvent(dispatchEvt);
			}
			else {
				form.getPage(null).processEvent(dispatchEvt);
			}
			((ActionElement) this.parent).recalcPending = false;
		}
		else if ("revalidate".equals(getAttribute("name"))) {
			UiEvent dispatchEvt = new UiEvent("xforms-revalidate", this, e, null, true, true);
			if (this.getAttribute("model") != null) {
				form.getPage(getAttribute("model")).processEvent(dispatchEvt);
			}
			else {
				form.getPage(null).processEvent(dispatchEvt);
			}
			((ActionElement) this.parent).revalidatePending = false;
		}
		else if ("refresh".equals(getAttribute("name"))) {
			UiEvent dispatchEvt = new UiEvent("xforms-refresh", this, e, null, true, true);
			if (this.getAttribute("model") != null) {
				form.getPage(getAttribute("model")).processEvent(dispatchEvt);
			}
			else {
				form.getPage(null).processEvent(dispatchEvt);
			}
			((ActionElement) this.parent).refreshPending = false;
		}
		else if ("setfocus".equals(getAttribute("name"))) {
			// The control attribute travels with the event, and the form itself dispatches it.
			UiEvent dispatchEvt = new UiEvent("xforms-focus", this, e, getAttribute("control"), false, true);
			form.processEvent(dispatchEvt);
		}
		else if ("load".equals(getAttribute("name"))) {
			// The resource attribute is resolved against the form before the request is created.
			Transfer tran = form.canvas.createFormRequest(form.resolveUrl(getAttribute("resource")));
			form.canvas.execute(tran);
		}
		else if ("setvalue".equals(getAttribute("name"))) {
			if (this.binding != null) {
				binding.bindModel(form);
			}
			if (primaryNode() == null) {
				return false;
			}
			// Value precedence: the operand expression evaluated at the primary node, then this
			// element's own value, then the empty string.
			String srcVal = null;
			if (operandExpr != null) {
				srcVal = XPath.evaluate(primaryNode(), operandExpr).stringValue();
			}
			else if (this.getValue() != null) {
				srcVal = this.getValue();
			}
			else
				srcVal = "";
			// Rebuild is not requested, since only a value changes, not the node structure. The
			// context model is handed up so the parent dispatches to the same model.
			Node n = primaryNode();
			n.setValue(srcVal);
			((ActionElement) this.parent).recalcPending = true;
			((ActionElement) this.parent).revalidatePending = true;
			((ActionElement) this.parent).refreshPending = true;
			if (contextModel != null) {
				((ActionElement) this.parent).contextModel = contextModel;
			}
		}
		else if ("reset".equals(getAttribute("name"))) {
			// A reset supersedes every pending step, so all four of the parent's flags are
			// cleared.
			UiEvent dispatchEvt = new UiEvent("xforms-reset", this, e, null, true, true);
			if (this.getAttribute("model") != null) {
				form.getPage(getAttribute("model")).processEvent(dispatchEvt);
			}
			else {
				form.getPage(null).processEvent(dispatchEvt);
			}
			((ActionElement) this.parent).rebuildPending = false;
			((ActionElement) this.parent).recalcPending = false;
			((ActionElement) this.parent).revalidatePending = false;
			((ActionElement) this.parent).refreshPending = false;
		}
		else if ("message".equals(getAttribute("name"))) {
			// This local shadows the field. With src, consume fills the field, which is read
			// straight after execute, so it holds the loaded text only if consume has run by then.
			String messageText = null;
			if (getAttribute("src") != null) {
				XmlRequest request = new XmlRequest(form.resolveUrl(getAttribute("src")), this);
				form.canvas.execute(request);
				messageText = this.messageText;
			}
			else {
				messageText = getValue();
			}
			form.canvas.showMessage(messageText);
		}
		else if ("insert".equals(getAttribute("name"))) {
			// Perform the insert.
			if (boundNodes.length == 0)
				return false;
			// The copy is always made from the last bound node.
			Node bound = boundNodes[boundNodes.length - 1];
			Node nodeToInsert = bound.copy(bound.getModel());
			// The operand is a 1-based index. Example with 3 bound nodes: index 2 gives pos 1,
			// next to boundNodes[1]; no index gives pos 4 and appends after the last node's
			// siblings; index 0 or less inserts at the start of the first node's parent.
			Integer index = XPath.evaluate(boundNode, operandExpr).integerValue();
			int pos = -1;
			if (index == null)
				pos = boundNodes.length + 1;
			else
				pos = index.intValue() - 1;
			if (pos < 0)
				((ContainerNode) boundNodes[0].parent).insertChild(0, nodeToInsert);
			else if (pos >= boundNodes.length)
				((ContainerNode) bound.parent).appendChild(nodeToInsert);
			else {
				ContainerNode p = (ContainerNode) boundNodes[pos].parent;
				int childIndex = p.children.indexOf(boundNodes[pos]);
				// For an in-range index, only position values of before or after insert anything,
				// yet the flags below are still raised.
				if ("before".equals(getAttribute("position")))
					p.insertChild(childIndex, nodeToInsert);
				else if ("after".equals(getAttribute("position")))
					p.insertChild(childIndex + 1, nodeToInsert);
			}
			((ActionElement) this.parent).rebuildPending = true;
			((ActionElement) this.parent).recalcPending = true;
			((ActionElement) this.parent).revalidatePending = true;
			((ActionElement) this.parent).refreshPending = true;
			if (contextModel != null) {
				((ActionElement) this.parent).contextModel = contextModel;
			}
		}
		else if ("delete".equals(getAttribute("name"))) {
			// 1-based as well: index 1 removes boundNodes[0]. A missing or out-of-range index
			// leaves the tree and the parent's flags untouched.
			Integer index = XPath.evaluate(boundNode, operandExpr).integerValue();
			if (index == null)
				return false;
			int pos = index.intValue() - 1;
			if ((pos < 0) || (pos > boundNodes.length - 1))
				return false;
			ContainerNode parent = (ContainerNode) boundNodes[pos].parent;
			parent.removeChild(boundNodes[pos]);
			((ActionElement) this.parent).rebuildPending = true;
			((ActionElement) this.parent).recalcPending = true;
			((ActionElement) this.parent).revalidatePending = true;
			((ActionElement) this.parent).refreshPending = true;
			if (contextModel != null) {
				((ActionElement) this.parent).contextModel = contextModel;
			}
		}
		else if ("setindex".equals(getAttribute("name"))) {
			;
		}
		// Every action reports false.
		return false;
	}

	private void prepareActions(FormModel form) {
		resolveBinding(form);
		// Re-evaluated only when the ref expression has changes. Otherwise the earlier node set is
		// kept and the children are not prepared again.
		if (binding == null && refExpr != null) {
			if (refExpr.hasChanges()) {
				ModelElement workModel = null;
				if (contextModel != null)
					workModel = contextModel;
				else {
					workModel = (ModelElement) form.getBinding(getAttribute("model"));
				}
				if (workModel != null) {
					// The page push and pop are paired only when a model was found, so the page
					// stack is left as it was.
					form.pushPage(workModel);
				}
				// Current context node of the form model.
				this.boundNode = form.getCurrentNode();
				// Nodes selected by the binding expression.
				boundNodes = XPath.evaluate(boundNode, refExpr).nodeSet();
				// Child actions are evaluated in the context of the primary bound node.
				form.pushNode(primaryNode());
				// Children are prepared with the primary bound node as context; it is popped right
				// after.
				prepareChildren(form);
				form.popNode();
				if (workModel != null) {
					form.popPage();
				}
			}
		}
		else {
			prepareChildren(form);
		}
	}

	private void prepareChildren(FormModel form) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildElement(i) != null)
				((ActionElement) getChildElement(i)).prepareActions(form);
		}
	}

	public final void bindContent(FormModel form) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildElement(i) != null)
				((ActionElement) getChildElement(i)).bindModel(form);
		}
	}

	public final void bindModel(FormModel form) {
		// An element with its own ref records a context model and returns without binding its
		// children.
		if (binding == null && refExpr != null) {
			ModelElement workModel = null;
			if ((workModel = (ModelElement) form.getBinding(getAttribute("model"))) != null) { // BEWARE - assignment in expression
				contextModel = workModel;
			}
			else {
				try {
					// Popping and pushing back reads the top page without changing the stack; an
					// empty stack falls back to page 0.
					contextModel = form.popPage();
					form.pushPage(contextModel);
				} catch (EmptyStackException e) {
					contextModel = form.getPage(0);
				}
			}
			return;
		}
		bindContent(form);
	}

	public final void accept(Node node) {
		if (node instanceof FormControl) {
			((FormControl) node).addHandler(this);
		}
		else if (node instanceof ModelElement) {
			ModelElement model = (ModelElement) node;
			model.addAction(this);
		}
		else if (node instanceof Submission) {
			Submission subm = (Submission) node;
			subm.addAction(this);
		}
		else if (node instanceof ActionElement) {
			ActionElement action = (ActionElement) node;
			action.appendChild(this);
		}
	}

	public final void onChildChanged(Node node) {
		;
	}

	public final void setExpression(String attrName, ExprBlock expr) {
		// Any attribute other than ref or nodeset sets the operand expression, so the last such
		// call wins.
		if ("ref".equals(attrName) || "nodeset".equals(attrName)) {
			this.refExpr = expr;
		}
		else {
			this.operandExpr = expr;
		}
		if (expr != null) {
			expr.parent = this;
		}
	}

	/**
	 * Fill the buffer with contents from a given stream.
	 */
	public final void consume(InputStream in) throws IOException {
		// Reads in 1024-byte chunks until end of stream and decodes with the platform default
		// charset; the stream is not closed here.
		byte[] buf = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = 0;
		while ((count = in.read(buf)) != -1) {
			out.write(buf, 0, count);
		}
		messageText = new String(out.toByteArray());
	}

	public final Node copy(Model document) {
		ActionElement result = (ActionElement) super.copy(document);
		if (operandExpr != null)
			result.operandExpr = operandExpr; // the expression is shared and keeps its first owner as parent
		return result;
	}

	public final ContainerNode createElement() {
		return new ActionElement();
	}
}
