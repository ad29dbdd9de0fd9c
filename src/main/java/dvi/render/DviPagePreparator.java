package dvi.render;

import dvi.DviObject;
import dvi.api.DviContextSupport;
import dvi.api.DviPage;
import dvi.gui.swing.ViewSpec;
import dvi.util.concurrent.Computation;

/**
 * Loads what rendering a page at a view needs, its fonts at the view's dpi, so that a later
 * render is immediate.
 */
public class DviPagePreparator extends DviObject implements Computation<String, Long> {

    /** Runs the page as a render would, loading its fonts. */
    private final DviBoundingBoxPreparator boundingBoxPreparator;

    public DviPagePreparator(final DviContextSupport dcs, final DviPage page, final ViewSpec viewSpec) {
        super(dcs);
        this.boundingBoxPreparator = new DviBoundingBoxPreparator(this, page, viewSpec.getResolution());
    }

    /**
     * @return the milliseconds it took
     */
    @Override
    public Long call() throws Exception {
        final long start = System.currentTimeMillis();
        this.boundingBoxPreparator.call();
        return System.currentTimeMillis() - start;
    }

    @Override
    public String getCacheKey() {
        return this.boundingBoxPreparator.getCacheKey();
    }

}
