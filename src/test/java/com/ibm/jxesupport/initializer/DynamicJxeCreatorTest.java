/*
 * Unit tests for DynamicJxeCreator.createJxe: each test builds small jars in a JUnit temporary
 * folder with jar(), passes their paths to createJxe, then either opens the result as a zip or
 * checks that no file was written; InitializerIT reuses both helpers.
 */
package com.ibm.jxesupport.initializer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicJxeCreatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes a jar in dir holding one entry. */
	static String jar(File dir, String name, String entry) throws IOException {
		File file = new File(dir, name);
		// No manifest is given, so the jar holds only the one empty entry; close finishes the zip
		// so the entry can be read back.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry(entry));
		out.close();
		return file.getPath();
	}

	/** Fails unless the jxe holds the entries of both jars that jar() wrote for a and b. */
	static void assertHoldsBoth(File jxe) throws IOException {
		ZipFile zip = new ZipFile(jxe);
		assertNotNull(zip.getEntry("a/A.class"));
		assertNotNull(zip.getEntry("b/B.properties"));
		zip.close();
	}

	@Test
	public void twoJarsGiveOneJxeHoldingBoth() throws Exception {
		File dir = tmp.getRoot();
		// The jxes folder is never created here, so this test expects createJxe to make missing
		// parent folders.
		File jxe = new File(dir, "jxes/two.jxe");
		DynamicJxeCreator.createJxe(jxe, new String[] { jar(dir, "a.jar", "a/A.class"), jar(dir, "b.jar", "b/B.properties") });
		assertHoldsBoth(jxe);
	}

	@Test
	public void noJarsOrMoreThanMaxJarsWriteNothing() throws Exception {
		String a = jar(tmp.getRoot(), "a.jar", "a/A.class");
		File none = new File(tmp.getRoot(), "none.jxe");
		File six = new File(tmp.getRoot(), "six.jxe");
		DynamicJxeCreator.createJxe(none, new String[0]);
		// The same jar path appears six times, so only the count of paths can keep this jxe from
		// being written.
		DynamicJxeCreator.createJxe(six, new String[] { a, a, a, a, a, a });
		assertFalse(none.exists());
		assertFalse(six.exists());
	}
}
