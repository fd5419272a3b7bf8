/*
 * Keeps one RTHandler per string id, created lazily with a new default RTConfig and reused by
 * every later lookup of that id. The library version is logged once, when the class initializes.
 */
package li.rudin.rt.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.handler.RTHandler;
import li.rudin.rt.core.handler.RTHandlerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RT {

	private static final Logger logger = LoggerFactory.getLogger(RT.class);
	
	private static final Map<String, RTHandler> map;
	
	static{
		logger.info("RT Version {}", RTVersion.getVersion());
		map = new ConcurrentHashMap<>();
	}
	
	public static RTHandler getInstance(){
		return getInstance("default");
	}
	
	/**
	 * Synchronized so two threads asking for the same new id cannot both create a handler. A null
	 * id falls back to "default".
	 */
	public static synchronized RTHandler getInstance(final String id){
		if(id == null){
			return getInstance();
		}
		
		RTHandler handler = map.get(id);
		if(handler == null){
			handler = new RTHandlerImpl(id, new RTConfig());
			map.put(id, handler);
		}
		return handler;
	}
	
}
