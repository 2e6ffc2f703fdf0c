/*
 * Root of a loaded form: it owns the layout root, the focus order of focusable controls, the event
 * listeners keyed by event name and per-page stacks of context nodes. construct runs the startup
 * events while the canvas is marked as loading, and activate lays the root out again and restores
 * focus. processEvent handles the model's own events: moving focus, running the value-changed,
 * recalculate, revalidate and refresh chain after a commit, and rebinding on refresh. Most paths
 * end by asking the canvas to repaint.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class FormModel extends Model implements EventListener {
	private Vector pages = new Vector();

	/**
	 * Focus order, sorted by each control's focus serial; focusIndex points into it whenever the
	 * list is not empty.
	 */
	private Vector focusables = new Vector();

	public String baseUrl;

	/** The form as written, kept by MarkupParser for saving it. */
	public ContainerNode source;

    /**
     * Maps an event name to a Vector of listeners in registration order.
     */
    private Hashtable listeners = new Hashtable();

	private int focusIndex;

	private int focusSerial;

	private Stack frameStack = new Stack();

	public AppCanvas canvas;

    private Stack pageStack = new Stack();

    /**
     * Holds one Stack of context nodes per page; the top of a stack is that page's current node.
     */
    private Hashtable nodeStacks = new Hashtable();

	public final void render(Painter painter) {
		painter.clearClip();
		renderFocus(painter);
		getRoot().paint(painter);
		painter.flush();
	}

	/**
	 * Clears the area from the last focusable's content height downward, or the whole 1000 by 1000
	 * area when no control can take focus.
	 */
	private void renderFocus(Painter painter) {
		if(focusables.size()==0) {
			painter.clearRect(0, 0, 1000, 1000);
			return;
		}
		LayoutBox focus = (LayoutBox)focusables.lastElement();
		int y = focus.getContentHeight();
		painter.clearRect(0, y, 1000, 1000);
	}

    public final void attachRoot(Block block) {
		setRoot(block);
    }

    public final Block getRoot() {
		return (Block)super.root;
	}

	public final void construct(AppCanvas canvas) throws IOException {
		this.canvas = canvas;
		// loading stays true through the three startup events, with one event object retyped each
		// time, so the canvas neither paints nor activates in between.
		canvas.loading = true;

		UiEvent e = new UiEvent("xforms-model-construct", this, null, true, false, canvas);
		dispatchEvent(e);
		e.setType("xforms-model-construct-done");
		dispatchEvent(e);
		e.setType("xforms-ready");
		dispatchEvent(e);

		canvas.loading = false;
	}

    public final void activate() {
		// The previous focus is looked up again after layout; if it is no longer listed, focus
		// falls to index 0.
		SelectableItem focus = getFocused();
		clearFocusables();
		getRoot().layout(this);
		focusIndex = focusables.indexOf(focus);
		if(focusIndex < 0) focusIndex = 0;
		UiEvent e = new UiEvent("DOMFocusIn", this, null, true, false, canvas);
		// the handlers run only when the focus has moved since the last layout
		if(getFocused() == focus) getFocused().handleEvent(e);
		else getFocused().processEvent(e);
	}

	/**
	 * フォーカス可能コントロールのリストをクリアする
	 */
	public final void clearFocusables() {
		for(int i=0; i < focusables.size(); i++) {
			SelectableItem c = (SelectableItem)focusables.elementAt(i);
			// Serial -1 marks a control as new, so insertFocusable gives it a fresh serial next
			// time.
			c.setFocusSerial(-1);
		}
		focusables.removeAllElements();
		focusSerial = 0;
	}

	/**
	 * 位置を指定してページを取得する
	 * @param i ページの位置
	 */
	public final ModelElement getPage(int i) {
		if(pages.size()==0) return null;
		return (ModelElement)pages.elementAt(i);
	}

	/**
	 * ページを追加する。ページはFormModelの配下に移動する。
	 * @param page ページ
	 */
	public final void addPage(ModelElement page) {
		pages.addElement(page);
		page.parent = this;
	}

	/**
	 * イベントリスナーを登録する。
	 */
	public final void addListener(EventListener listener) {
		String[] names = listener.getEventNames();
		// Null names are skipped; registering the same listener twice makes it receive each event
		// twice.
		if(names == null || names.length == 0) return;
		for(int i = 0; i < names.length; i++) {
			if(names[i] == null) continue;
			Vector disp = (Vector)listeners.get(names[i]);
			if(disp == null) {
				disp = new Vector();
				listeners.put(names[i], disp);
			}
			disp.addElement(listener);
		}
	}

	/**
	 * イベントを登録されているリスナーに伝播する。
	 * @param evt イベントオブジェクト
	 */
	public final void dispatchEvent(UiEvent evt) {
		if(evt == null) return;
		Vector disp = (Vector)listeners.get(evt.type);
		if(disp == null || disp.size() == 0) return;
		// Listeners run in registration order, and their return values are ignored.
		for(int i=0; i < disp.size(); i++) {
			EventListener listener = (EventListener)disp.elementAt(i);
			listener.handleEvent(evt);
		}
	}

	/**
	 * 束縛の状態イベントを伝播する。状態の変わったノードに束縛されたコントロールではハンドラも実行する。
	 * @param evt イベントオブジェクト
	 */
	public final void broadcastEvent(UiEvent evt) {
		Vector disp = (Vector)listeners.get(evt.type);
		for(int i=0; disp != null && i < disp.size(); i++) {
			EventListener listener = (EventListener)disp.elementAt(i);
			// Only LayoutBox listeners can match a bound property; every other listener gets
			// handleEvent.
			BindItem item = listener instanceof LayoutBox ? ((LayoutBox)listener).getBoundBinding() : null;
			if(item != null && (item.readonlyProperty == evt.target || item.requiredProperty == evt.target
					|| item.relevantProperty == evt.target || item.constraintProperty == evt.target)) {
				listener.processEvent(evt);
			} else {
				listener.handleEvent(evt);
			}
		}
	}

	public final boolean handleEvent(UiEvent evt) {
		// Events dispatched to the model itself go straight to processEvent.
		return processEvent(evt);
	}

	public final String[] getEventNames() {
		return new String[] {
				"grain-action-event",
				"xforms-model-construct-done",
				"grain-input-commited",
				"xforms-ready",
				"xforms-refresh",
		};
	}

	public final boolean processEvent(UiEvent evt) {
		if(evt.type == "grain-action-event") {
			UiEvent orig = evt.original;
			// The focused control sees the original event first, and if it accepts it nothing else
			// happens. Otherwise next and previous move focus with wraparound, and with a single
			// focusable nothing changes.
			if(orig == null) return false;
			SelectableItem current = getFocused();
			boolean accept = current.processEvent(orig);
			if(accept) return false;

			// focus navigation
			if(orig.type == "xforms-next" || orig.type == "xforms-previous") {
				SelectableItem next = orig.type == "xforms-next" ? nextFocus() : previousFocus();
				if(current == next) return false;
				current.processEvent(new UiEvent("DOMFocusOut", this, orig));
				next.processEvent(new UiEvent("DOMFocusIn", this, orig));
			}
		} else if(evt.type == "xforms-focus") {
			EventListener item = (EventListener)getBinding(evt.data);
			// The target is the binding named by the event data; only if it accepts the event does
			// the old focus get DOMFocusOut and the target get DOMFocusIn.
			if(item.processEvent(evt)) {
				UiEvent e = new UiEvent("DOMFocusOut", this, evt);
				SelectableItem old = getFocused();
				old.processEvent(e);
				focusIndex = focusables.indexOf(item);
				e.setType("DOMFocusIn");
				item.processEvent(e);
			}
		} else if(evt.type == "grain-input-commited") {
			UiEvent orig = evt.original;
			SelectableItem item = getFocused();
			LayoutBox node = (LayoutBox)item;
			String engaged = node.getValue();

			// An IME commit whose text equals the current value returns early, which also skips
			// the final repaint request.
			if(orig.type == "grain-ime-commited" && engaged.equals(canvas.imeText)) {
				return false;
			}

			// the control takes the value before the model recalculates
			UiEvent e = new UiEvent("xforms-value-changed", this, evt);
			e.setBubbles(true);
			e.setCancelable(false);
			item.handleEvent(e);
			e.setType("xforms-recalculate");
			dispatchEvent(e);
			e.setType("xforms-revalidate");
			dispatchEvent(e);
			e.setType("xforms-refresh");
			processEvent(e);
		} else if(evt.type == "xforms-model-construct-done") {
			getRoot().bindModel(this);
		} else if(evt.type == "xforms-ready") {
		} else if(evt.type == "xforms-refresh") {
			getRoot().bindModel(this);

			// request activate model
			canvas.requestActivate();

			// repaint
			canvas.requestRepaint();
		}
		// Every branch that gets this far requests a repaint; the result is always false.
		canvas.requestRepaint();
		return false;
	}

	/**
	 * フォーカス可能コントロールを登録する。
	 * @param c コントロール
	 */
	public final void insertFocusable(int layer, SelectableItem c) {
		// A control that is already listed is taken out first so it appears only once. New
		// controls (serial -1) are appended with the next serial, and known ones go before the
		// first control with a larger serial, so serial 2 inserted into [0, 1, 3] lands before 3.
		if(focusables.contains(c)) {
			focusables.removeElement(c);
		}
		if(c.getFocusSerial() == -1) {
			c.setFocusSerial(focusSerial);
			focusables.addElement(c);
			focusSerial++;
		} else {
			boolean found = false;
			for(int i = 0; i < focusables.size(); i++) {
				SelectableItem fc = (SelectableItem)focusables.elementAt(i);
				if(fc.getFocusSerial() > c.getFocusSerial()) {
					focusables.insertElementAt(c, i);
					found = true;
					break;
				}
			}
			if(!found) {
				focusables.addElement(c);
			}
		}
	}

	/**
	 * フォーカス可能コントロールを削除する
	 * @param c コントロール
	 */
	public final void removeFocusable(SelectableItem c) {
		focusables.removeElement(c);
	}
	/**
	 * コントロールがフォーカスを持っているか、を調べる
	 * @param control コントロール
	 */
	public final boolean isFocused(SelectableItem control) {
		if(focusables.isEmpty()) return false;
		if (control == focusables.elementAt(focusIndex)) {
			return true;
		}
		return false;
	}

	/**
	 * 次のフォーカスコントロールへフォーカスを移動させる。
	 * @return 移動後のフォーカスコントロール
	 */
	public final SelectableItem nextFocus() {
		if(focusables.isEmpty()) return NullControl.EMPTY;
		// Wraps past the end: with three controls, index 2 moves to 0.
		int index = focusIndex + 1;
		if(index < focusables.size()) {
			focusIndex = index;
		} else {
			focusIndex = 0;
		}
		SelectableItem n = (SelectableItem)focusables.elementAt(focusIndex);
		return n;
	}

	/**
	 * 前のフォーカスコントロールへフォーカスを移動させる。
	 * @return 移動後のフォーカスコントロール
	 */
	public final SelectableItem previousFocus() {
		if(focusables.isEmpty()) return NullControl.EMPTY;
		// Wraps before the start: index 0 moves to the last control.
		int index = focusIndex - 1;
		if(0 <= index) {
			focusIndex = index;
		} else {
			focusIndex = focusables.size() - 1;
		}
		SelectableItem n = (SelectableItem)focusables.elementAt(focusIndex);
		return n;
	}

	/**
	 * 現在のフォーカスコントロールを取得する
	 */
	public final SelectableItem getFocused() {
		// Returns the shared NullControl.EMPTY rather than null, so callers can send events to it.
		if (focusables.isEmpty()) return NullControl.EMPTY;
		return (SelectableItem)focusables.elementAt(focusIndex);
	}

	public final ModelElement getPage(String id) {
		// A ModelElement bound to the id comes first, then the top of frameStack, then page 0.
		if(id != null) {
			Node el = getBinding(id);
			if(el != null && el instanceof ModelElement) {
				return (ModelElement)el;
			}
		}
		if(!frameStack.isEmpty()) {
			return (ModelElement)frameStack.peek();
		}
		return getPage(0);
	}

	public final static void register() {
		MarkupParser.registerElement("form", new FormModel().getClass());
	}

	public final String resolveUrl(String url) {
		String base = baseUrl;
		if (url.startsWith("http://")) {
			return url;
		}
		String ret = base.substring(0, base.lastIndexOf('/') + 1)
				+ url;
		return ret;
	}

	private ModelElement currentPage() {
		if (pageStack.isEmpty()) {
			return getPage(0);
		} else {
			return (ModelElement) pageStack.peek();
		}
	}

	public final void pushPage(ModelElement page) {
		pageStack.push(page);
	}

	public final ModelElement popPage() {
		ModelElement page = (ModelElement) pageStack.pop();
		return page;
	}

	public final Node getCurrentNode() {
		ModelElement page = currentPage();
		Stack stack = (Stack) nodeStacks.get(page);
		if (stack == null || stack.isEmpty()) {
			// An empty or missing stack falls back to the data of the page's default instance.
			return page.getDefaultInstance().getInstanceData();
		} else {
			return (Node) stack.peek();
		}
	}

	public final void pushNode(Node node) {
		ModelElement page = currentPage();
		// The page that was only implied is pushed, so pageStack and the node stacks refer to the
		// same page from now on.
		if(pageStack.isEmpty()) {
			pageStack.push(page);
		}

		Stack stack = (Stack) nodeStacks.get(page);
		if (stack == null) {
			stack = new Stack();
			nodeStacks.put(page, stack);
		}
		stack.push(node);
	}

	public final void popNode() {
		ModelElement page = currentPage();
		// Needs an earlier pushNode for the current page; without one, stack is null.
		Stack stack = (Stack) nodeStacks.get(page);
		stack.pop();
	}

}
