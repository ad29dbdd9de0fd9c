package dvi.api;

/**
 * Lays out what a page paints and hands it to a painter.
 */
public interface Geometer extends DviExecutorHandler {

	public void setPainter(DevicePainter painter);

}
