/*
 * Accepts a file when its bare name, without the directory, matches the whole regex as
 * String.matches requires.
 */
package org.cyberix.wifi.customer.tools;

import java.io.File;
import java.io.FileFilter;

public class RegexpFileFilter implements FileFilter {
	private String regexp;

	public RegexpFileFilter(String string) {
		regexp = string;
	}

	@Override
	public boolean accept(File f) {
		String filename = f.getName();
		return filename.matches(regexp);
	}

}
