// Stand-in for the DoJa phone platform: told when a component of a Panel is used.
package com.nttdocomo.ui;

public interface ComponentListener {
	void componentAction(Component source, int type, int param);
}
