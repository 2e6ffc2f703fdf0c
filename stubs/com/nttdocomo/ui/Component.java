// Stand-in for the DoJa phone platform: a component of a Panel.
package com.nttdocomo.ui;

public abstract class Component {
}
