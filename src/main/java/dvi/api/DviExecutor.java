package dvi.api;

import dvi.DviException;

/**
 * Runs DVI data, handing its commands to a handler.
 */
public interface DviExecutor extends DviExecutorHandler {

	public void execute(DviData data) throws DviException;

	public void execute(DviData data, DviExecutorHandler handler) throws DviException;

}
