// Stand-in for the DoJa phone platform: a frame of components (the app's menu is a ListBox in one).
package com.nttdocomo.ui;

import java.util.Vector;

public class Panel extends Frame {
	private final Vector components = new Vector();
	private ComponentListener listener;

	public void add(Component c) {
		components.addElement(c);
	}

	public void setComponentListener(ComponentListener l) {
		listener = l;
	}

	/** For the runner: select item n of the first ListBox and tell the listener (type 0, param n). */
	public void select(int n) {
		for (int i = 0; i < components.size(); i++) {
			if (components.elementAt(i) instanceof ListBox) {
				ListBox box = (ListBox) components.elementAt(i);
				box.select(n);
				if (listener != null)
					listener.componentAction(box, 0, n);
				return;
			}
		}
		throw new IllegalStateException("no ListBox on this Panel");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		for (int i = 0; i < components.size(); i++)
			if (components.elementAt(i) instanceof ListBox)
				sb.append(" [").append(components.elementAt(i)).append(']');
		return sb.toString();
	}
}
