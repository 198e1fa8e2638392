/*
 * Eclipse application that walks every installed bundle, using the context stored by
 * InitializerPlugin.start. It collects the .jar entries of each bundle's Bundle-ClassPath as
 * absolute paths under the bundle's resolved root. It then asks DynamicJxeCreator for one JXE per
 * bundle, named symbolicName_version.jxe, in the jxes folder of the configuration area.
 */
package com.ibm.jxesupport.initializer;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class Initializer implements IPlatformRunnable {

	static final boolean DEBUG_JXES = "true".equals(System.getProperty("ibm.jxes.debug"));

	/**
	 * Generate and install jxe files for each plugin
	 * (the Bundle-ClassPath jars of a plugin go into one jxe)
	 */
	public Object run(Object args) throws Exception {
		System.out.println("Initializing JXEs for platform: ");

		long start=System.currentTimeMillis();
		Bundle[] bundles = InitializerPlugin.getBundleContext().getBundles();

		System.out.println("Initializing JXEs for "+bundles.length+" bundles in the platform");

		String installDirectory = Platform.getConfigurationLocation().getURL().getFile();
		installDirectory+="/org.eclipse.osgi/jxes/";
		System.out.println("Jxes are installed into "+installDirectory);

		for(int n=0; n<bundles.length; n++) {
			Bundle bundle=bundles[n];
			if (DEBUG_JXES) System.out.println("Create jxe for: "+bundle);
			// The progress line prints at n = 0, 100 and 200, showing 1, 101 and 201, before that
			// bundle is processed.
			if (n%100==0) System.out.println("generated "+(n+1)+" jxes");
			ManifestElement[] elements = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH));
			if (elements==null) continue;

			String[] classpath = new String[elements.length];
			int jars = 0;
			String where = new File(Platform.resolve(bundle.getEntry("/")).getFile()).getAbsolutePath();

			for(int m=0; m<elements.length; m++) {
				// A non-jar entry is written into the current slot but not counted, so the next
				// entry overwrites it. For "lib/a.jar, bin/, lib/b.jar", jars ends at 2 and copyOf
				// keeps root/lib/a.jar and root/lib/b.jar.
				classpath[jars]=where+"/"+elements[m].getValue();
				if (classpath[jars].endsWith(".jar")) {
					// non-jar entries are left out
					jars++;
				}
			}

			String ownerID = bundle.getSymbolicName()+"_"+bundle.getHeaders().get(Constants.BUNDLE_VERSION);

			File jxeFile = new File(installDirectory, ownerID+".jxe");
			DynamicJxeCreator.createJxe(jxeFile, Arrays.copyOf(classpath, jars));
		}

		long end = System.currentTimeMillis();
		System.out.println("Initializing JXEs took "+(end-start));
		return null;
	}
}
