package dvi.render;

import dvi.DviObject;
import dvi.api.DviContextSupport;
import dvi.api.DviPage;
import dvi.ctx.DviToolkit;
import dvi.gui.swing.ViewSpec;
import dvi.util.concurrent.Computation;

/**
 * Loads what rendering a page at a view needs, its fonts at the view's dpi and, when the view
 * shows PostScript, the page's PostScript image, so that a later render is immediate.
 */
public class DviPagePreparator extends DviObject implements Computation<String, Long> {

    private final DviPage page;
    private final ViewSpec viewSpec;

    /** Runs the page as a render would, loading its fonts. */
    private final DviBoundingBoxPreparator boundingBoxPreparator;

    public DviPagePreparator(final DviContextSupport dcs, final DviPage page, final ViewSpec viewSpec) {
        super(dcs);
        this.page = page;
        this.viewSpec = viewSpec;
        this.boundingBoxPreparator = new DviBoundingBoxPreparator(this, page, viewSpec.getResolution());
    }

    /**
     * @return the milliseconds it took
     */
    @Override
    public Long call() throws Exception {
        final long start = System.currentTimeMillis();
        this.boundingBoxPreparator.call();
        if (this.viewSpec.isPostScriptEnabled()) {
            // cached by the toolkit for the render
            new DviToolkit(this).getEmbeddedPostScriptAsImage(this.page, this.viewSpec);
        }
        return System.currentTimeMillis() - start;
    }

    @Override
    public String getCacheKey() {
        return this.boundingBoxPreparator.getCacheKey() + ":"
                + (this.viewSpec.isPostScriptEnabled() ? "ps" + this.viewSpec.getEpsResolutionDpi() + ":"
                        + this.viewSpec.getPaperSize() : "nops");
    }

}
