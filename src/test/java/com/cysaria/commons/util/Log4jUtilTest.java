/*
 * Tests that Log4jUtil.getLogger writes to one new file in the given directory. The file name is
 * four digits, five underscore-separated two-digit groups, then "_" and the suffix with ".log".
 * Logged text must reach that file.
 */
package com.cysaria.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4jUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getLoggerWritesToAStampedFileInTheLogDir() throws Exception {
		Logger logger = new Log4jUtil().getLogger("log4jutil.test", tmp.getRoot() + "/", "app");
		logger.info("hello file");
		File[] files = tmp.getRoot().listFiles();
		// The directory is a fresh temporary folder, so the one file found must be the logger's.
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("\\d{4}(_\\d\\d){5}_app\\.log"));
		assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("hello file"));
	}
}
