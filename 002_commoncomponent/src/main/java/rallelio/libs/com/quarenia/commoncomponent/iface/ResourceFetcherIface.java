/*
 * Fetches a resource by URI or path string, as bytes or as text, configured through Properties;
 * every method declares Throwable, so callers must catch Throwable.
 */
package rallelio.libs.com.quarenia.commoncomponent.iface;

import java.net.URI;
import java.util.Properties;

/**
 * Interfaz que permite obtener recursos.
 *
 */
public interface ResourceFetcherIface {
	
	public byte[] getResource(URI path) throws Throwable;
	
	public String getResourceAsString(URI path) throws Throwable;
	
	public byte[] getResource(String path) throws Throwable;
	
	public String getResourceAsString(String path) throws Throwable;
	
	public void setProperties(Properties params) throws Throwable; 
	
	public Properties getProperties() throws Throwable;
	
	
}
