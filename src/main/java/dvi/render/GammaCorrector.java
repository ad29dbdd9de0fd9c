package dvi.render;

/**
 * Turns the coverage of an output pixel into the opacity of the colour drawn there.
 */
public class GammaCorrector {

    private final double gamma;

    public GammaCorrector(final double gamma) {
        this.gamma = gamma;
    }

    /**
     * @return the opacity, 0..255, of coverage painted pixels out of max
     */
    public int correct(final int coverage, final int max) {
        return (int) Math.round(255 * Math.pow((double) coverage / max, 1 / this.gamma));
    }

}
