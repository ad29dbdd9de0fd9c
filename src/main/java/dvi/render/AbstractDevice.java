package dvi.render;

import dvi.DviPoint;
import dvi.DviResolution;

/**
 * A device at a resolution, with a current point that translate moves.
 */
public abstract class AbstractDevice {

    private final DviResolution res;

    protected DviPoint point = new DviPoint(0, 0);

    protected AbstractDevice(final DviResolution res) {
        this.res = res;
    }

    public DviResolution getResolution() {
        return this.res;
    }

    public void translate(final int dx, final int dy) {
        this.point = this.point.translate(dx, dy);
    }

}
