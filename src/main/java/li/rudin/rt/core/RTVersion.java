/*
 * Loads rt.properties from the classpath root once. If loading fails, the error is logged, the
 * properties stay empty and getVersion returns null.
 */
package li.rudin.rt.core;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTVersion {

	private static final Logger logger = LoggerFactory.getLogger(RTVersion.class);
	
	private static final Properties properties;
	
	static{
		properties = new Properties();
		try {
			properties.load(RTVersion.class.getResourceAsStream("/rt.properties"));
		} catch (Exception e) {
			logger.error("clinit", e);
		}
	}
	
	public static String getVersion(){
		return properties.getProperty("version");
	}
	
}
