/*
 * Plugin activator whose start stores its BundleContext in a static field before delegating, so
 * Initializer can enumerate bundles; getBundleContext returns null until start has run.
 */
package com.ibm.jxesupport.initializer;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class InitializerPlugin extends Plugin {

	static BundleContext bundleContext;

	/**
	 * Returns the bundle context this plugin was started with.
	 */

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public void start(BundleContext context) throws Exception {
		bundleContext = context;
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
}
