// Stand-in for the DoJa phone platform: the i-appli; loading it registers the stand-in connections.
package com.nttdocomo.ui;

import org.microemu.microedition.ImplFactory;

import phone.Runner;

public abstract class IApplication {
	private static IApplication current;

	static {
		ImplFactory.registerGCF("http", new phone.Http());
		ImplFactory.registerGCF("scratchpad", new phone.Scratchpad());
	}

	public IApplication() {
		current = this;
	}

	public abstract void start();

	public String[] getArgs() {
		return Runner.args;
	}

	public static IApplication getCurrentApp() {
		return current;
	}

	public void terminate() {
		Runner.terminated = true;
		System.out.println("[terminate]");
	}
}
