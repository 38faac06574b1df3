package trx.tools.load;

import java.io.InputStream;

/**
 * Generic loader interface
 * 
 * 
 *
 */
public interface Loader {

	/**
	 * Prepares the data for load
	 * 
	 * @throws PrepareException
	 */
	public void prepare() throws PrepareException;
	
	/**
	 * Loads the processed data
	 * 
	 * @throws LoadException
	 */
	public void load() throws LoadException;	
	
	/**
	 * Sets the input stream
	 * 
	 * @param stream
	 */
	public void setStream(InputStream stream);
	
}
