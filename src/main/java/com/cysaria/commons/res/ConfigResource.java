/*
 * Holds one Properties table, loaded either from the classpath resource /database.properties or
 * from a named file, and answers lookups from it. Each load replaces the whole table, and setProp
 * adds entries, creating the table if no load has run.
 */
package com.cysaria.commons.res;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfigResource
{
	private InputStream configFile;
	private Properties props;
	private Logger logger = Logger.getLogger(this.getClass());
	public String getProperty(String property)
	{
		// Throws NullPointerException if no load method or setProp has run yet, since props starts
		// as null.
		return this.props.getProperty(property);
	}

	public void loadConfig() throws IOException
	{	
		logger.info("Get Resource /database.properties");
		configFile = this.getClass().getResourceAsStream("/database.properties");	
		props = new Properties();
		props.load(configFile);
		configFile.close();
	}
	
	public void loadConfig(String fileName) throws IOException
	{	
		configFile = new FileInputStream(new File(fileName));
		props = new Properties();
		props.load(configFile);
		configFile.close();
	}
	
	public void setProp(String name, String value)
	{
		if(props == null)
		{
			props = new Properties();
		}
		props.put(name, value);
	}
}
