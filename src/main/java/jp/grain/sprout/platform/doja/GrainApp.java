/*
 * Starts the application and offers a menu to save or reopen a form. start fills the MarkupParser
 * element table from the paired NAMES and CLASSES arrays, puts an AppCanvas on the display and
 * starts it. showMenu shows a two-row list on a Panel, with this class as its listener. The chosen
 * row runs a DocumentTransfer through the canvas that either writes the current form to SCRATCHPAD
 * or reads the saved one back. handleError shows a message through the canvas.
 */
package jp.grain.sprout.platform.doja;

import com.nttdocomo.ui.Component;
import com.nttdocomo.ui.ComponentListener;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.ListBox;
import com.nttdocomo.ui.Panel;

import unnamed.*;

/**
 * Grain Sproutのi-appliです。起動パラメータの一つめが開始フォームのURLです。
 */
public final class GrainApp extends IApplication implements ComponentListener {
	/** 保存したフォームを置くスクラッチパッド。 */
	public static final String SCRATCHPAD = "scratchpad:///0;pos=0";

	/**
	 * Paired by index with CLASSES: NAMES[i] is parsed into an instance of CLASSES[i], so both
	 * arrays must keep the same length and order. Several names share one class; for example,
	 * input and textbox both give TextBox.
	 */
	private static final String[] NAMES = {
		"bind", "submission", "input", "textbox", "select1", "select", "item", "itemset", "choices",
		"label", "name", "value", "copy", "trigger", "button", "upload", "group", "repeat", "expr", "action",
		"block", "inline-block", "inline-group", "char-seq", "output", "tab-bar",
	};

	private static final Class[] CLASSES = {
		Binding.class, Submission.class, TextBox.class, TextBox.class, SelectBox.class, MultiSelectBox.class, Item.class, ItemSet.class, ChoicesControl.class,
		LabelElement.class, LabelElement.class, LabelElement.class, LabelElement.class, ButtonControl.class, ButtonControl.class, UploadControl.class, GroupElement.class, RepeatBlock.class, ExprBlock.class, ActionElement.class,
		Block.class, InlineBlock.class, InlineGroup.class, TextRun.class, TextRun.class, TabBar.class,
	};

	private AppCanvas canvas;

	/**
	 * Fills the MarkupParser table before the canvas is created and started.
	 */
	public final void start() {
		FormModel.register();
		ModelElement.register();
		InstanceElement.registerElement();
		for (int i = 0; i < NAMES.length; i++) {
			MarkupParser.registerElement(NAMES[i], CLASSES[i]);
		}
		this.canvas = new AppCanvas(this);
		Display.setCurrent(this.canvas);
		this.canvas.start();
	}

	/**
	 * フォームの保存と、保存したフォームを開くメニューを表示します。
	 */
	public final void showMenu() {
		Panel panel = new Panel();
		ListBox list = new ListBox(0);
		list.append("フォームを保存");
		list.append("保存したフォームを開く");
		panel.add(list);
		panel.setComponentListener(this);
		Display.setCurrent(panel);
	}

	public final void componentAction(Component source, int type, int param) {
		// The canvas is shown again before the transfer runs, so the result appears on it and not
		// on the menu panel.
		Display.setCurrent(this.canvas);
		// param is the chosen ListBox row. Row 0 saves canvas.form to SCRATCHPAD. Any other row
		// reads the saved form into the canvas.
		if (param == 0) {
			this.canvas.execute(DocumentTransfer.create(SCRATCHPAD, this.canvas.form));
		} else {
			this.canvas.execute(DocumentTransfer.create(SCRATCHPAD, this.canvas));
		}
	}

	public final void handleError(String message) {
		this.canvas.showError(message, null);
	}
}
