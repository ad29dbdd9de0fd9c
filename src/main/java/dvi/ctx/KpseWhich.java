package dvi.ctx;

import dvi.DviException;
import dvi.DviObject;
import dvi.api.DviContextSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds files of the TeX installation with the <tt>kpsewhich</tt> program.
 */
public class KpseWhich extends DviObject {

	public KpseWhich(DviContextSupport dcs) {
		super(dcs);
	}

	/**
	 * @param filename the file to find, e.g. <tt>cmr10.600pk</tt>
	 * @param mktex whether a missing PK font may be generated
	 * @return the file's URL, or null if it was not found
	 */
	public URL findURL(String filename, boolean mktex) throws DviException {
		List<String> command = new ArrayList<String>();
		command.add("kpsewhich");
		if (mktex) {
			command.add("-mktex=pk");
		}
		command.add(filename);
		try {
			// Runs in the temporary directory, where mktexpk leaves its missfont.log. What mktexpk
			// prints comes before the path, which is the last line.
			Process process = new ProcessBuilder(command)
					.directory(new File(System.getProperty("java.io.tmpdir")))
					.redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String path = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				path = line;
			}
			reader.close();
			if (process.waitFor() != 0 || path == null || path.isEmpty()) {
				return null;
			}
			return new File(path).toURI().toURL();
		} catch (IOException e) {
			throw new DviException(e);
		} catch (InterruptedException e) {
			throw new DviException(e);
		}
	}

}
