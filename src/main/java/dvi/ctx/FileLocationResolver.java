package dvi.ctx;

import dvi.DviObject;
import dvi.api.DviContextSupport;
import dvi.util.concurrent.Computation;
import dvi.util.progress.ProgressItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>
 * Provides an abstraction to find certain files on a file system
 * for arbitrary types. File lookup is done using the <tt>kpsewhich</tt>
 * utility that is part of the TeX suite, and additionally as a
 * system resource below the given resource path.
 */
public class FileLocationResolver extends DviObject
		implements Computation<String, Collection<URL>> {

	private static final Logger LOGGER = Logger.getLogger(FileLocationResolver.class.getName());
	
	private final String systemResourcePath;
	private final String filename;
	
	/**
	 * @param dcs The DVI context support
	 * @param systemResourcePath The system resource path to look in
	 * @param filename The filename to locate, e.g. <tt>cmr10.pfb</tt>
	 */
	public FileLocationResolver(DviContextSupport dcs,
			String systemResourcePath, String filename) {
		super(dcs);
		this.filename = filename;
		this.systemResourcePath = systemResourcePath;
	}
	
	/**
	 * @return A list of the URLs found by kpsewhich and as a system
	 * resource. List is never null.
	 * @throws Exception
	 */
	public Collection<URL> call() throws Exception {
		
		ProgressItem progress = getDviContext().getProgressRecorder().open("locating " + this.filename);
		// The kpsewhich hit comes first in the result, then the system resource. Any exception is
		// logged and the list found so far is returned, so a kpsewhich failure also skips the
		// resource lookup.
		List<URL> list = new ArrayList<URL>();
		try {
			LOGGER.finer("running kpsewhich: " + this.filename);
			URL url = new KpseWhich(this).findURL(this.filename, true);
			LOGGER.finer("kpsewhich result: " + this.filename + " => " + url);
			if (url != null) {
				list.add(url);
			}
			// Example: path "fonts" and file "cmr10.pfb" look up "fonts/cmr10.pfb" on the system
			// class path.
			URL resourceUrl = ClassLoader.getSystemResource(this.systemResourcePath + "/" + this.filename);
			LOGGER.finer("system resource: " + this.filename + " => " + resourceUrl);
			if (resourceUrl != null) {
				list.add(resourceUrl);
			}
		} catch (Exception e) {
			LOGGER.warning(e.toString());
		} finally {
			// The progress item is closed on every path.
			progress.close();
		}
		return list;
	}
	
	public String getFilename() {
		return this.filename;
	}

	@Override
	public String getCacheKey() {
		// Only the filename forms the key, so resolvers for the same name but different resource
		// paths count as the same computation.
		return this.filename;
	}
	
	public String getSystemResourcePath() {
		return this.systemResourcePath;
	}
	
}
