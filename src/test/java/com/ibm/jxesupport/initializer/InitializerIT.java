/*
 * Integration tests that run the Equinox launcher in a child JVM with a copied config.ini that
 * also installs two test bundles. start() builds the bundles, the configuration and the command
 * line, then waits for the process. It asserts a zero exit status, a jxe holding both jars for
 * test.two and no jxe for test.many, and each test then checks the captured output.
 */
package com.ibm.jxesupport.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the packaged plug-in in the platform as the README does (after mvn package). */
public class InitializerIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File bundle(String name, String classpath) throws Exception {
		// newFolder creates name/META-INF; the symbolic name and version 1.0.0 give the
		// name_1.0.0.jxe file checked below.
		Files.write(new File(tmp.newFolder(name, "META-INF"), "MANIFEST.MF").toPath(), ("Bundle-ManifestVersion: 2\nBundle-SymbolicName: "
				+ name + "\nBundle-Version: 1.0.0\nBundle-ClassPath: " + classpath + "\n").getBytes());
		return new File(tmp.getRoot(), name);
	}

	/** Runs the application over two test bundles, with the given java options; returns its output. */
	String start(String... options) throws Exception {
		// classes/ is a folder entry that is never created, listed between the two jars.
		File two = bundle("test.two", "a.jar,classes/,b.jar");
		DynamicJxeCreatorTest.jar(two, "a.jar", "a/A.class");
		DynamicJxeCreatorTest.jar(two, "b.jar", "b/B.properties");
		// None of these six jars are created.
		File many = bundle("test.many", "1.jar,2.jar,3.jar,4.jar,5.jar,6.jar");

		File config = tmp.newFolder("configuration");
		// Read relative to the working directory, so the test needs to run from the project root.
		String ini = new String(Files.readAllBytes(Paths.get("configuration", "config.ini")));
		ini = ini.replace("initializer.jar", "initializer.jar,reference:file:" + two + ",reference:file:" + many);
		Files.write(Paths.get(config.getPath(), "config.ini"), ini.getBytes());

		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java"));
		cmd.addAll(Arrays.asList(options));
		cmd.addAll(Arrays.asList("-jar", "target/plugins/org.eclipse.equinox.launcher.jar", "-configuration", config.getPath(),
				"-application", "com.ibm.jxesupport.initializer.initializer"));
		File log = tmp.newFile("log");
		// Output and errors share one log, which becomes the assertion message if the exit status
		// is not 0.
		int status = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		String output = new String(Files.readAllBytes(log.toPath()));
		assertEquals(output, 0, status);

		File jxes = new File(config, "org.eclipse.osgi/jxes");
		DynamicJxeCreatorTest.assertHoldsBoth(new File(jxes, "test.two_1.0.0.jxe"));
		assertFalse(new File(jxes, "test.many_1.0.0.jxe").exists());
		return output;
	}

	@Test
	public void writesTheJxeOfEachBundleWithJars() throws Exception {
		assertTrue(start().contains("Initializing JXEs for "));
	}

	@Test
	public void settingsComeFromSystemProperties() throws Exception {
		// With maxJars=2, start() still expects test.two's two jars in one jxe.
		String output = start("-Dibm.jxes.debug=true", "-Dibm.jxes.jxelink=true", "-Dibm.jxes.aot=true",
				"-Dibm.jxes.precompileOptions=inline", "-Dibm.jxes.keepsym=true", "-Dibm.jxes.maxJars=2");
		// The expected text has two spaces after run.
		assertTrue(output, output.contains("run  " + System.getProperty("java.home")
				+ "/bin/jxelink -precompile -precompileOptions inline -o "));
	}
}
