package com.cysaria.commons.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * Keeps track of the connections DBBean hands out and logs how many of them are still open.
 * Connections are held weakly and dropped once closed, so none is kept alive here.
 */
public class DbConnInfo {
	private static DbConnInfo dbConnInfo = new DbConnInfo();
	private Logger logger = Logger.getLogger(this.getClass());
	private Set connections = Collections.newSetFromMap(new WeakHashMap());

	public static DbConnInfo getInstance() {
		return dbConnInfo;
	}

	/**
	 * A null connection, when none could be had, is not recorded.
	 */
	public synchronized void add(Connection cn) {
		if (cn != null) {
			connections.add(cn);
		}
		for (Iterator it = connections.iterator(); it.hasNext();) {
			try {
				if (((Connection) it.next()).isClosed()) {
					it.remove();
				}
			} catch (SQLException e) {
				it.remove();
			}
		}
		logger.debug("DbConnInfo open connections=" + connections.size());
	}
}
