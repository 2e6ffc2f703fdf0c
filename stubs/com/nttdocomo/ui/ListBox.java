// Stand-in for the DoJa phone platform: a list of items, one selected.
package com.nttdocomo.ui;

import java.util.Vector;

public class ListBox extends Component {
	private final Vector items = new Vector();
	private int selected = -1;

	public ListBox(int type) {
	}

	public void append(String item) {
		items.addElement(item);
	}

	public int getSelectedIndex() {
		return selected;
	}

	/** For the runner: select item n. */
	public void select(int n) {
		if (n < 0 || n >= items.size())
			throw new IllegalArgumentException("no item " + n);
		selected = n;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.size(); i++)
			sb.append(i == 0 ? "" : " ").append(i).append(':').append(items.elementAt(i));
		return sb.toString();
	}
}
