/*
 * Builds one c3p0 ComboPooledDataSource from Config properties and hands out pooled JDBC
 * connections from it. The constructor sets the credentials, URL and driver, then applies each
 * optional pool setting when its key is present. getInstance lazily creates one shared manager
 * under the class lock, and getConnection logs the pool counts before each checkout. The pool is
 * destroyed when the manager is finalized.
 */
package com.cysaria.commons.c3p0;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.cysaria.commons.res.Config;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class C3p0ConnectionManager {
	private Logger logger = Logger.getLogger(C3p0ConnectionManager.class);
	
	private static C3p0ConnectionManager dataSourceManager = null;
	private ComboPooledDataSource dataSource = null;
	private Connection conn = null;

	/**
	 * Each optional value goes through Integer.parseInt, so a non-numeric entry throws
	 * NumberFormatException out of the constructor. The catch takes only PropertyVetoException,
	 * which c3p0 raises from setDriverClass, and rethrows it unchecked. When Config.getProperty
	 * returns null for a key, that c3p0 setting keeps its default.
	 */
	public C3p0ConnectionManager() {
		try {
			dataSource = new ComboPooledDataSource();

			dataSource.setUser(Config.getProperty("db.username"));
			dataSource.setPassword(Config.getProperty("db.password"));
			dataSource.setJdbcUrl(Config.getProperty("db.url"));
			dataSource.setDriverClass(Config.getProperty("db.driver"));
			if(Config.getProperty("db.acquireIncrement")!=null){
				dataSource.setAcquireIncrement(Integer.parseInt(Config.getProperty("db.acquireIncrement")));//自增长连接数
			}
			if(Config.getProperty("db.initialPoolSize")!=null){
				dataSource.setInitialPoolSize(Integer.parseInt(Config.getProperty("db.initialPoolSize")));//初始化连接池
			}
			if(Config.getProperty("db.maxIdleTime")!=null){
				dataSource.setMaxIdleTime(Integer.parseInt(Config.getProperty("db.maxIdleTime")));//最大空闲时间
			}
			if(Config.getProperty("db.minPoolSize")!=null){
				dataSource.setMinPoolSize(Integer.parseInt(Config.getProperty("db.minPoolSize")));// 连接池中保留的最小连接数
			}
			if(Config.getProperty("db.maxPoolSize")!=null){
				dataSource.setMaxPoolSize(Integer.parseInt(Config.getProperty("db.maxPoolSize")));// 连接池中保留的最大连接数
			}
			if(Config.getProperty("db.acquireRetryAttempts")!=null){
				dataSource.setAcquireRetryAttempts(Integer.parseInt(Config.getProperty("db.acquireRetryAttempts")));//获取连接失败时的最大尝试次数
			}
			if(Config.getProperty("db.acquireRetryDelay")!=null){
				dataSource.setAcquireRetryDelay(Integer.parseInt(Config.getProperty("db.acquireRetryDelay")));// 毫秒
			}
			if(Config.getProperty("db.checkoutTimeout")!=null){
				dataSource.setCheckoutTimeout(Integer.parseInt(Config.getProperty("db.checkoutTimeout")));// 毫秒
			}
			if(Config.getProperty("db.idleConnectionTestPeriod")!=null){
				dataSource.setIdleConnectionTestPeriod(Integer.parseInt(Config.getProperty("db.idleConnectionTestPeriod")));// 秒
			}
			if(Config.getProperty("db.maxStatements")!=null){
				dataSource.setMaxStatements(Integer.parseInt(Config.getProperty("db.maxStatements")));
			}
			if(Config.getProperty("db.maxStatementsPerConnection")!=null){
				dataSource.setMaxStatementsPerConnection(Integer.parseInt(Config.getProperty("db.maxStatementsPerConnection")));
			}
			if(Config.getProperty("db.numHelperThreads")!=null){
				dataSource.setNumHelperThreads(Integer.parseInt(Config.getProperty("db.numHelperThreads")));
			}
		} catch (PropertyVetoException ex) {
			throw new RuntimeException(ex);
		}
	}
	/**
	 * Synchronized so that concurrent first calls build a single manager and pool; every later
	 * call returns that same instance.
	 */
	public static final synchronized C3p0ConnectionManager getInstance() {
		if (dataSourceManager == null) {
			dataSourceManager = new C3p0ConnectionManager();
		}
		return dataSourceManager;
	}
	public final Connection getConnection() throws SQLException {
		// Logged at info level on every checkout, so the counts show pool pressure at the moment
		// of the request. The c3p0 count getters can themselves throw SQLException.
		logger.info("[c3p0]"+"NumBusyConnections="+dataSource.getNumBusyConnections()+" NumIdleConnections="+dataSource.getNumIdleConnections()+" NumConnections="+dataSource.getNumConnections());
		return this.dataSource.getConnection();
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the pool and its connections when the manager is garbage collected.
		DataSources.destroy(this.dataSource);
	}
	
}
