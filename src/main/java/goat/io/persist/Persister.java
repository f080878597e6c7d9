/*
 * Contract for a sink that receives one parsed import record per call.
 */
package goat.io.persist;

import goat.util.GoatException;

public interface Persister{
	public void persist(Object data) throws GoatException;

}
