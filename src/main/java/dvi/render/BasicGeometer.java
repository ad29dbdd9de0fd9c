/*
 * Executes a page's DVI commands, turning positions held in DVI units into pixels at the painter's
 * output dpi. doPre must run before any drawing, because toPixel and the font dpi use the unit it
 * sets. Fonts are defined by number and then selected, and selecting one loads it at a dpi derived
 * from its scaling. bop resets all six registers and empties the stack.
 */
package dvi.render;

import dvi.DviException;
import dvi.DviFontSpec;
import dvi.DviObject;
import dvi.DviUnit;
import dvi.api.DevicePainter;
import dvi.api.DviContextSupport;
import dvi.api.DviExecutorContext;
import dvi.api.Geometer;
import dvi.cmd.DviBop;
import dvi.cmd.DviPostPost;
import dvi.cmd.DviPostamble;
import dvi.cmd.DviPreamble;
import dvi.font.PkFont;
import dvi.font.PkGlyph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The DVI machine: keeps the position h, v, the spacings w, x, y, z and their stack, and hands
 * the glyphs and rules of a page, in pixels at the painter's output dpi, to its painter.
 */
public class BasicGeometer extends DviObject implements Geometer {

    private DevicePainter painter;
    private DviUnit unit;
    /**
     * Definitions by number; redefining a number replaces the earlier spec.
     */
    private final Map<Integer, DviFontSpec> fontSpecs = new HashMap<Integer, DviFontSpec>();
    private DviFontSpec fontSpec;
    private PkFont font;
    /**
     * Saved registers in the order h, v, w, x, y, z; cleared at each bop, so a push left open on
     * one page does not carry over to the next.
     */
    private final Deque<int[]> stack = new ArrayDeque<int[]>();

    /**
     * The registers, in DVI units.
     */
    protected int h, v, w, x, y, z;

    public BasicGeometer(final DviContextSupport dcs) {
        super(dcs);
    }

    @Override
    public void setPainter(final DevicePainter painter) {
        this.painter = painter;
    }

    private int dpi() {
        return this.painter.getOutput().getResolution().dpi();
    }

    /**
     * Converts DVI units to pixels at the output dpi.
     */
    protected int toPixel(final int dviUnits) {
        return this.unit.mapToPixel(dviUnits, this.dpi());
    }

    protected DviUnit getDviUnit() {
        return this.unit;
    }

    @Override
    public void begin(final DviExecutorContext ctx) throws DviException {
        this.painter.begin();
    }

    @Override
    public void end() throws DviException {
        this.painter.end();
    }

    @Override
    public void doPre(final DviPreamble preamble) throws DviException {
        this.unit = preamble.dviUnit();
    }

    @Override
    public void doBop(final DviBop bop) throws DviException {
        this.h = this.v = this.w = this.x = this.y = this.z = 0;
        this.stack.clear();
    }

    @Override public void doEop() throws DviException {}
    @Override public void doNop() throws DviException {}
    @Override public void doPost(final DviPostamble postamble) throws DviException {}
    @Override public void doPostPost(final DviPostPost postPost) throws DviException {}
    @Override public void doSpecial(final byte[] xxx) throws DviException {}

    @Override
    public void doDefineFont(final int fn, final DviFontSpec fs) throws DviException {
        this.fontSpecs.put(fn, fs);
    }

    /**
     * Loads the font at the dpi of its scaled size and the document's magnification.
     */
    @Override
    public void doSelectFont(final int fn) throws DviException {
        this.fontSpec = this.fontSpecs.get(fn);
        // The font number must have been defined through doDefineFont. The sum is done in double
        // and rounded once; for example, 600 dpi, a font at 1.2 times its design size and mag 1000
        // give 720 dpi.
        final int fontDpi = (int) Math.round((double) this.dpi() * this.fontSpec.scaledSize()
                / this.fontSpec.designSize() * this.unit.mag() / 1000);
        this.font = this.getDviContext().findFont(this.fontSpec, fontDpi);
    }

    /**
     * @return the glyph's width in DVI units, 0 if the font has no such glyph
     */
    private int drawChar(final int code) throws DviException {
        final PkGlyph glyph = this.font.getGlyph(code);
        // A missing glyph draws nothing and returns 0, so doSet leaves h unchanged.
        if (glyph == null) { return 0; }
        this.painter.drawGlyph(glyph, this.toPixel(this.h), this.toPixel(this.v));
        // The advance comes from the TFM width, not from the raster, so h stays exact in DVI units
        // however the pixels round.
        return glyph.width(this.fontSpec.scaledSize());
    }

    /**
     * Draws a rule with its bottom-left at h, v; nothing if either size is not positive.
     */
    private void drawRule(final int width, final int height) throws DviException {
        if (width <= 0 || height <= 0) { return; }
        // Each size is at least one pixel, so a thin positive rule stays visible.
        final int pw = Math.max(1, this.toPixel(width));
        final int ph = Math.max(1, this.toPixel(height));
        // Rules grow upward from v, so the top row is v's row minus ph - 1; for example, row 100
        // with ph 3 fills rows 98 to 100.
        this.painter.drawRule(this.toPixel(this.h), this.toPixel(this.v) - ph + 1, pw, ph);
    }

    @Override
    public void doSet(final int code) throws DviException {
        this.h += this.drawChar(code);
    }

    @Override
    public void doPut(final int code) throws DviException {
        this.drawChar(code);
    }

    @Override
    public void doSetRule(final int w, final int h) throws DviException {
        this.drawRule(w, h);
        // h advances by the width even when the rule is too small to be drawn.
        this.h += w;
    }

    @Override
    public void doPutRule(final int w, final int h) throws DviException {
        this.drawRule(w, h);
    }

    @Override
    public void doPush() throws DviException {
        this.stack.push(new int[] { this.h, this.v, this.w, this.x, this.y, this.z });
    }

    @Override
    public void doPop() throws DviException {
        // A pop with no matching push throws NoSuchElementException from the empty deque.
        final int[] s = this.stack.pop();
        this.h = s[0];
        this.v = s[1];
        this.w = s[2];
        this.x = s[3];
        this.y = s[4];
        this.z = s[5];
    }

    @Override public void doRight(final int by) throws DviException { this.h += by; }
    @Override public void doW(final int by) throws DviException { this.w = by; this.h += by; }
    @Override public void doW0() throws DviException { this.h += this.w; }
    @Override public void doX(final int by) throws DviException { this.x = by; this.h += by; }
    @Override public void doX0() throws DviException { this.h += this.x; }
    @Override public void doDown(final int by) throws DviException { this.v += by; }
    @Override public void doY(final int by) throws DviException { this.y = by; this.v += by; }
    @Override public void doY0() throws DviException { this.v += this.y; }
    @Override public void doZ(final int by) throws DviException { this.z = by; this.v += by; }
    @Override public void doZ0() throws DviException { this.v += this.z; }

}
