package com.cysaria.commons.res;

import java.io.IOException;

public class Config
{
	/**
	 * Set by the one-file setter so reloadConfig re-reads that file; null until it runs.
	 */
	private static String fileName;
	public static String getProperty(String property)
	{
		// Reads the resource registered under "DefaultConfig" by setConfigResource.
		ConfigResource defaultConfigResource = (ConfigResource)Resource.get("DefaultConfig");
		return defaultConfigResource.getProperty(property);
	}
	
	public static ConfigResource getConfigResource()
	{
		return (ConfigResource)Resource.get("DefaultConfig");
	}
	
	public static ConfigResource getConfigResource(String ConfigName)
	{
		return (ConfigResource)Resource.get(ConfigName);
	}
	
	public static void setConfigResource()
	{
		ConfigResource defaultConfigResource = new ConfigResource();
		try
		{
			defaultConfigResource.loadConfig();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		// The new resource replaces the old one even if loading threw.
		Resource.remove("DefaultConfig");
		Resource.put("DefaultConfig", defaultConfigResource);
	}
	
	public static void setConfigResource(String fileName)
	{
		Config.fileName = fileName;
		ConfigResource defaultConfigResource = new ConfigResource();
		try
		{
			defaultConfigResource.loadConfig(fileName);
		}catch (IOException e)
		{
			// A file that cannot be read leaves the registered config as it was.
			e.printStackTrace();
			return;
		}
		Resource.remove("DefaultConfig");
		Resource.put("DefaultConfig", defaultConfigResource);
	}
	
	
	
	public static void setConfigResource(String configName, String fileName)
	{
		// reloadConfig refreshes only "DefaultConfig", so this file is not what it reads.
		ConfigResource configResource = new ConfigResource();
		try
		{
			configResource.loadConfig(fileName);
		}catch (IOException e)
		{
			// A file that cannot be read leaves the registered config as it was.
			e.printStackTrace();
			return;
		}
		Resource.remove(configName);
		Resource.put(configName, configResource);
	}
	
	public static void reloadConfig()
	{
		try{
			if (Config.fileName != null)
			{
				// Reloads into the existing object, so anyone holding it sees the new values.
				getConfigResource().loadConfig(fileName);
			}else
			{
				getConfigResource().loadConfig();
			}
		}catch ( IOException e)
		{
			e.printStackTrace();
		}
	}
}
