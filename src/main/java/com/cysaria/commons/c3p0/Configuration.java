package com.cysaria.commons.c3p0;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration {
	private static Configuration configuration;
	private Properties props;
	private InputStream configFile;

	private Configuration() {
	}

	public static Configuration getInstance() {
		if (configuration == null) {
			configuration = new Configuration();
		}
		return configuration;
	}

	/**
	 * The name is resolved from the classpath root, so give it without a leading slash. An
	 * IOException is only printed, and whatever was loaded is returned.
	 */
	public Properties configure(String configFileName) {
		props = new Properties();
		configFile = getClass().getResourceAsStream("/"+configFileName);
		try {
			props.load(configFile);
			configFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
}
