package com.cysaria.commons.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Callback given a connection and prepared statement; it returns an int result and may throw
 * SQLException.
 */
public interface ICallBack {
	/**
	 * 执行数据库操作的接口
	 * @param conn DB connect
	 * @param ps PreparedStatement
	 * @return int 执行结果
	 * @throws SQLException 数据库异常
	 */
	public int execute(Connection conn, PreparedStatement ps)throws SQLException;

}
