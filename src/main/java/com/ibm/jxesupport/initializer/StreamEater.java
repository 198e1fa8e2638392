/*
 * Thread that reads a child process stream line by line until end of stream, so the pipe keeps
 * draining. It echoes lines only when debugging or verbose, then closes the stream.
 */
package com.ibm.jxesupport.initializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class StreamEater extends Thread {
	private final InputStream stream;
	private final boolean verbose;

	StreamEater(InputStream stream, boolean verbose) {
		this.stream = stream;
		this.verbose = verbose;
	}
	public void run() {
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(stream));
			String oneLine = null;
			while ((oneLine = in.readLine()) != null) {
				if (DynamicJxeCreator.DEBUG_JXES||verbose) System.out.println(oneLine);
			}
			stream.close();
		} catch (IOException e) {
		}
	}
}
