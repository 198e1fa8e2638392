/*
 * Turns a set of jar paths into a single JXE file by launching an external converter from the
 * running JVM's bin directory. createJxe filters by jar count, builds the argument list from
 * system-property switches read once at class load, and hands it to runCommand. runCommand starts
 * the process, drains its output streams on StreamEater threads and waits for it to exit.
 */
package com.ibm.jxesupport.initializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipException;

/**
 * This class does JAR->JXE on-the-fly conversion
 *
 */
public class DynamicJxeCreator {

	public static final boolean USE_JXELINK = "true".equals(System.getProperty("ibm.jxes.jxelink"));

	public static final boolean KEEP_SYM = "true".equals(System.getProperty("ibm.jxes.keepsym"));

	/**
	 * USE_JXELINK picks the tool, and both choices sit under java.home/bin.
	 */
	protected static String JAR2JXE = USE_JXELINK ? System.getProperty("java.home") + "/bin/jxelink" : System.getProperty("java.home")+"/bin/jar2jxe";

	// precompile specific options for generating AOT JXE
	public static final String PRECOMPILE_OPTIONS = System.getProperty("ibm.jxes.precompileOptions");

	public static final boolean AOT = "true".equals(System.getProperty("ibm.jxes.aot"));

	public static int MAX_JARS;
	static {
		try {
			// A missing property gives parseInt(null), which throws NumberFormatException, so
			// unset and non-numeric values both fall back to 5.
			MAX_JARS=Integer.parseInt(System.getProperty("ibm.jxes.maxJars"));
		} catch (NumberFormatException e) {
			MAX_JARS=5;
		}
	}

	static final boolean DEBUG_JXES = "true".equals(System.getProperty("ibm.jxes.debug"));

	public static void createJxe(File jxeFile, String[] classpath) throws ZipException, IOException {

		// skip bundles with no jars or more than MAX_JARS jars
		if (classpath.length==0 || classpath.length>MAX_JARS) {
			if (DEBUG_JXES) System.out.println("Skipping jxe with "+classpath.length+" jars: "+jxeFile);
			return;
		}

		String jxeName = jxeFile.getAbsolutePath();

		// The resulting order is the tool, the optional -precompile flags, the optional -nog, then
		// -o with the target, then the jars in classpath order.
		ArrayList cmd = new ArrayList(3+4);
		cmd.add( JAR2JXE );
		if (AOT) {
			cmd.add("-precompile");
			if (PRECOMPILE_OPTIONS!=null) {
				cmd.add("-precompileOptions");
				cmd.add(PRECOMPILE_OPTIONS);
			}
		}
		if (!KEEP_SYM) {
			cmd.add("-nog");
		}
		cmd.add("-o");
		cmd.add(jxeName);

		for(int n=0; n<classpath.length; n++) {
			cmd.add(classpath[n]);
		}

		try {
			if (DEBUG_JXES) System.out.println("Create jxe with "+classpath.length+" jars: "+jxeFile);
			runCommand(cmd, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	static void runCommand(ArrayList cmd, boolean verbose) {
		try {
			String[] args = new String[cmd.size()];
			cmd.toArray(args);

			if (DEBUG_JXES) {
				System.out.print("run ");
				for(int i=0;i<args.length;i++) {
					System.out.print(" "+args[i]);
				}
				System.out.println();
			}

			Process process = Runtime.getRuntime().exec(args);
			// Both streams are drained on their own threads before waitFor, so the child cannot
			// block on a full pipe buffer.
			eatStream(process.getErrorStream(), verbose);
			eatStream(process.getInputStream(), verbose);
			process.getOutputStream().close();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	static void eatStream (InputStream is, boolean verbose) {
		StreamEater eater = new StreamEater(is, verbose);
		eater.start();
	}
}
