/*
 * Base for choice controls that keep a selection in step with a bound value of space-separated
 * item values. layout wraps the items into an options list on first use and marks the items the
 * bound value names. measure sizes the control and a window of at most five visible items.
 * handleEvent opens the list, moves the highlight, toggles items and closes the list, writing the
 * result back through commitSelection. selectedIndex is the highlighted position while the list is
 * open, and pendingIndex the position it returns to when the list reopens.
 */
package unnamed;

import java.util.Vector;

/**
 * 一覧からのテキスト選択制御を提供する抽象クラスです。
 */
public abstract class SelectControl extends FormControl {

	public boolean flag;

	/** 一覧と最後に同期した位置を表します。 */
	public int pendingIndex;

	/** 現在選択されている位置を表します。 */
	public int selectedIndex;

	/** 項目の選択肢の各候補を保持します。 */
	public ItemProvider options;

	/** 項目が複数選択できることを表します。 */
	public boolean multiple;

	/** 現在表示されている選択肢の数を表します。 */
	public int visibleCount;

	/** 表示される選択肢の先頭位置を表します。 */
	public int firstVisible;

	/** 表示される選択肢の末尾位置を表します。 */
	public int lastVisible;

	/**
	 * エレメントオブジェクトを構築します。
	 */
	public SelectControl(String name) {
		super(name);
		super.border = 1;
		super.padding = 1;
		super.margin = 2;
		this.visibleCount = 0;
		this.firstVisible = 0;
		this.lastVisible = 5;
	}

	public final void layout(FormModel model) {
		// On first layout the existing children move into a new ChoicesControl, which becomes the
		// options list and the only child.
		if (this.options == null) {
			ChoicesControl choices = new ChoicesControl();
			choices.setChildren(this.children);
			this.children = new Vector();
			this.options = choices;
			appendChild(choices);
		}
		super.layout(model);
		syncSelection();
	}

	public final void bindContent(FormModel model) {
		super.bindContent(model);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i) instanceof BindingControl)
			((BindingControl) getChild(i)).bindModel(model);
		}
	}

	public final void syncSelection() {
		if (primaryNode() == null) {
			return;
		}
		// Every item whose value matches one of the tokens is marked selected; pendingIndex ends
		// at the last match found.
		String buffer = primaryNode().getValue();
		Item newItems[] = this.options.getItems();
		Vector tokens = splitTokens(buffer);
		for (int j = 0; j < tokens.size(); j++) {
			for (int i = 0; i < newItems.length; i++) {
				if (newItems[i] == null) {
					continue;
				}
				if (newItems[i].getValueText().equals((String) tokens
						.elementAt(j))) {
					newItems[i].selected = true;
					this.pendingIndex = i;
				}
			}
		}
		this.selectedIndex = this.pendingIndex;
	}

	private Vector splitTokens(String data) {
		if (data == null) {
			return new Vector(0);
		}

		String input = data.trim();

		if (input.length() == 0) {
			return new Vector(0);
		}

		Vector tokens = new Vector();

		int index = 0;

		while (index != -1) {
			// Splits on spaces and trims the remainder each time, so runs of spaces collapse: "a
			// b c" gives a, b and c. The loop stops after the final token, when no space is left.
			index = input.indexOf(" ");
			if (index == -1) {
				if (input.length() > 0) {
					tokens.addElement(input);
				}
				continue;
			}
			String token = input.substring(0, index).trim();
			int endIndex = input.length();
			input = input.substring(index, endIndex).trim();
			tokens.addElement(token);
			continue;
		}
		return tokens;
	}

	public final void measure(FormModel model) {
		super.measure(model);
		int max = 0;
		int w = 0;
		Vector labels = new Vector();
		Item[] newItems = this.options.getItems();
		if (super.contentWidth < 0) {
			for (int i = 0; i < newItems.length; i++) {
				Item item = newItems[i];
				// Without a set width, the widest label decides it, with "[x]" added to each label
				// for multiple choice and 7 added to the total for single choice.
				if ((w = super.font.measureTextWidth((multiple ? "[x]" : "") + item.getNameText())) > max) {
					max = w;
				}
			}
			super.contentWidth = multiple ? max : (max + 7);
		}
		if (super.contentWidth < 4) {
			super.contentWidth = 4;
		}
		if (super.contentHeight < super.font.getFontHeight()) {
			super.contentHeight = super.font.getFontHeight();
		}
		// The window starts at the selection and is shifted back at the end: with 8 items and
		// selection 6, 6 to 11 becomes 3 to 8.
		this.visibleCount = newItems.length > 5 ? 5 : newItems.length;
		this.firstVisible = this.selectedIndex;
		this.lastVisible = this.selectedIndex + this.visibleCount;
		if (this.lastVisible > newItems.length) {
			int overflow = this.lastVisible - newItems.length;
			this.lastVisible = newItems.length;
			this.firstVisible -= overflow;
		}
		if (multiple) {
			// A multiple-choice list shows every window row at once: font height 12, margin 2 and
			// five rows give (12+2)*5 + (1+1)*2 = 74.
			super.contentHeight = ((super.contentHeight + super.margin) * this.visibleCount)
					+ ((super.border + super.padding) * 2);
		}
	}

	public abstract void paint(Painter painter);

	public final boolean handleEvent(UiEvent evt) {
		if (super.handleEvent(evt)) {
			return true;
		}
		// Event types are compared by reference, so events must carry these same string literals.
		if (evt.type == "DOMActivate") {
			// Activation on an open list toggles the highlighted item in multiple mode, or in
			// single mode selects it, commits and closes the list; on a closed list it opens at
			// pendingIndex.
			if (super.expanded) {
				super.expanded = multiple;// 複数選択可能の場合は開いたままにする
				pendingIndex = this.selectedIndex;
				if (multiple) {
					Item item = this.options.getItem(this.selectedIndex);
					item.selected = !item.selected;
				} else {
					this.options.reload();
					this.options.getItem(this.selectedIndex).selected = true;
					commitSelection(evt);
				}
			} else {
				super.expanded = true;
				this.selectedIndex = this.pendingIndex;
			}
		} else if (evt.type != "grain-cancel" && evt.type != "grain-right"
				&& evt.type != "grain-left") {
			if (super.expanded && evt.type == "xforms-next") {// 選択肢を下に移動させる
				if (this.selectedIndex + 1 < this.options.getItems().length) {
					this.selectedIndex++;
					// Scrolls the five-row window by one when the highlight passes its end: with 8
					// items and window 0 to 5, a highlight of 5 moves the window to 1 to 6.
					if (this.selectedIndex >= this.lastVisible
							&& this.firstVisible < this.options.getItems().length
									- 5) {
						this.firstVisible++;
						this.lastVisible++;
					}
				}
			} else if (super.expanded && evt.type == "xforms-previous") {// 選択肢を上に移動させる
				if (this.selectedIndex - 1 >= 0) {
					this.selectedIndex--;
					if (this.selectedIndex < this.firstVisible) {
						this.firstVisible--;
						this.lastVisible--;
					}
				}
			} else {
				// Unhandled events return false without a repaint.
				return false;
			}
		} else if (super.expanded) {// キャンセル等が押された場合は一覧を閉じて選択を確定する
			super.expanded = false;
			commitSelection(evt);
		}
		evt.context.requestRepaint();
		// Returns true while the list is open, so events stay with this control.
		return super.expanded;
	}

	public final void commitSelection(UiEvent evt) {
		if (primaryNode() == null) {
			return;
		}
		// The options take the bound binding as their source, and the model then receives a
		// grain-input-commited event that wraps the original event.
		this.options.setSource(getBoundBinding());
		UiEvent inputCommitedEvt = new UiEvent("grain-input-commited", this,
				evt);
		((FormModel) getModel()).dispatchEvent(inputCommitedEvt);
	}

}
