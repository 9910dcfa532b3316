/*
 * Tests Config's loading of the default properties from the classpath and from files, named
 * configs kept apart from the default, reload, and unreadable paths. Config state is static and
 * shared with the other test classes. The default is therefore restored after this class runs.
 */
package com.cysaria.commons.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cysaria.commons.c3p0.Configuration;

public class ConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@AfterClass
	public static void restoreDefault() {
		Config.setConfigResource();
	}

	@Test
	public void defaultConfigComesFromTheClasspath() {
		Config.setConfigResource();
		assertEquals("cysaria", Config.getProperty("db.username"));
	}

	@Test
	public void reloadReadsTheOneFileIntoTheSameObjectNotANamedConfigsFile() throws IOException {
		File main = tmp.newFile("main.properties");
		File other = tmp.newFile("other.properties");
		write(main, "db.username=first\n");
		write(other, "db.username=other\n");
		// The default config comes from main.properties and a separate named config from
		// other.properties. Each answers with its own db.username.
		Config.setConfigResource(main.getPath());
		Config.setConfigResource("OtherConfig", other.getPath());
		ConfigResource held = Config.getConfigResource();
		assertEquals("first", Config.getProperty("db.username"));
		assertEquals("other", Config.getConfigResource("OtherConfig").getProperty("db.username"));

		write(main, "db.username=second\n");
		// Reload rereads the file into the same object that was handed out earlier, so held
		// references see "second".
		Config.reloadConfig();
		assertSame(held, Config.getConfigResource());
		assertEquals("second", held.getProperty("db.username"));
	}

	@Test
	public void aFileThatCannotBeReadLeavesTheRegisteredConfig() throws IOException {
		File other = tmp.newFile("other.properties");
		write(other, "db.username=other\n");
		Config.setConfigResource();
		// A path that cannot be read keeps the previously registered default, still "cysaria".
		Config.setConfigResource(other.getPath() + ".missing");
		assertEquals("cysaria", Config.getProperty("db.username"));
		Config.setConfigResource("OtherConfig", other.getPath());
		// The same holds for a named config: the missing file leaves "other" in place.
		Config.setConfigResource("OtherConfig", other.getPath() + ".missing");
		assertEquals("other", Config.getConfigResource("OtherConfig").getProperty("db.username"));
	}

	@Test
	public void c3p0ConfigurationReadsAPropertiesFileFromTheClasspath() {
		assertEquals("com.mysql.cj.jdbc.Driver",
				Configuration.getInstance().configure("database.properties").getProperty("db.driver"));
	}
}
