package com.cysaria.commons.database;

import com.cysaria.commons.c3p0.C3p0ConnectionManager;
import com.cysaria.commons.exception.DatabaseException;
import com.cysaria.commons.exception.RepeatException;
import com.cysaria.commons.res.Config;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DBBean {

	private Logger logger = Logger.getLogger(this.getClass());

	private String[] result = null;

	private String[] colName = null;

	private int colCount = 0;

	private int rowCount = 0;

	private int updateCount = 0;

	private Statement stmt = null;

	private ResultSet rs = null;

	private Connection cn = null;

	private CallableStatement cs = null;

	private ResultSetMetaData rsmd = null;

	private ArrayList resultList = null;
	private ArrayList colNameList = null;

	private boolean autoCommit = true;
	private String dbPoolName = null;

	private DBBeanUtil dbUtil = null;

	private int jndiPoolNo = 0;

	public DBBean() {
		this("DefaultDbPool_0");
	}

	public DBBean(String dbPoolName) {
		this.dbPoolName = dbPoolName;
	}

	public DBBean(int jndiPoolNo) {
		this.jndiPoolNo = jndiPoolNo;

	}

	public boolean execQuerySQL(String SQL) {

		if (!prepareConnection()) {
			return false;
		}

		logger.debug("DBBean.execQuerySQL:" + SQL);
		resultList = new ArrayList();
		colNameList = new ArrayList();
		rowCount = 0;
		int cc = 0;
		try {

			logger.debug("execQuerySQL:" + SQL);

			cs = cn.prepareCall(SQL);

			cs.execute();

			rs = cs.getResultSet();

			rsmd = rs.getMetaData();

			colCount = rsmd.getColumnCount();

			for (cc = 1; cc <= colCount; cc++) {
				colNameList.add(rsmd.getColumnName(cc));
			}

			while (rs.next()) {
				rowCount++;
				for (cc = 1; cc <= colCount; cc++) {
					resultList.add(rs.getString(cc));
				}
			}

			result = new String[resultList.size()];

			colName = new String[colNameList.size()];

			int count = result.length;
			for (int i = 0; i < count; i++) {
				result[i] = (String) resultList.get(i);

			}

			for (int k = 0; k < colCount; k++) {

				colName[k] = (String) colNameList.get(k);

			}
			resultList = null;

			colNameList = null;
			return true;
		} catch (Exception e) {
			logger.error("Error in DBBean.execQuerySQL(" + SQL + "):" + e);
			return false;
		} finally {
			disConnection();
		}

	}
	public int executeMethod(ICallBack call) throws RepeatException, DatabaseException {
		PreparedStatement cs = null;
		Connection cn = getConnection();
		if (cn == null) {
			throw new DatabaseException();
		}
		int ret = 0;
		try {
			cn.setAutoCommit(false);
			ret = call.execute(cn, cs);
			cn.commit();
		} catch (SQLIntegrityConstraintViolationException e) {
			logger.error("database OrderRepeatException." + e);
			throw new RepeatException();
		} catch (SQLException e) {
			logger.error("database SQLException." + e);
			try {
				if (cn != null) {
					cn.rollback();
				}
			} catch (SQLException e1) {
				logger.error("database rollback exception." + e);
				throw new DatabaseException();
			}
			throw new DatabaseException();
		} finally {
			if (cn != null) {
				try {
					logger.info("connect not null cn.close()");
					cn.close();
				} catch (SQLException e) {
					logger.error("database SQLException." + e);
					throw new DatabaseException();
				}
			}
		}
		return ret;
	}

	public String getCount(String sql, Object[] param, boolean isAutoCommit) {

		return getTotals(sql, param, 0, "")[0];
	}

	public String getSum(String sql, Object[] param, String fieldName) {

		return getTotals(sql, param, 1, fieldName)[0];
	}

	public String[] getCountAndSum(String sql, Object[] param, String fieldName) {

		return getTotals(sql, param, 2, fieldName);
	}

	private String[] getTotals(String sql, Object[] param, int mode, String fieldName) {
		String[] count = { "0", "0" };
		String SQL = "";

		if (mode == 0)
			SQL = countWrap(sql);
		if (mode == 1)
			SQL = sumWrap(sql, fieldName);
		if (mode == 2)
			SQL = countAndSumWrap(sql, fieldName);
		if (!prepareConnection()) {
			return count;
		}
		int inParamCount = param.length;
		try {

			cs = cn.prepareCall(SQL);

			if (inParamCount > 0) {
				for (int i = 0; i < inParamCount; i++) {
					if (param[i] == null) {
						cs.setObject(i + 1, "");
					} else {
						cs.setObject(i + 1, param[i]);
					}
				}
			}

			cs.execute();

			rs = cs.getResultSet();

			if (rs.next()) {
				count[0] = rs.getString(1);
			}

			if (mode == 2) {
				count[1] = rs.getString(2);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error in DBBean.getTotals (" + SQL
					+ ",param,inParamCount): " + e);
			return count;
		} finally {
			disConnection();
		}

	}

	public boolean execQuerySQL(String SQL, Object[] param) {

		if (!prepareConnection()) {
			return false;
		}

		logger.info("DBBean.execQuerySQL:" + SQL + "; "
				+ array2String(param));
		int inParamCount = param.length;
		int cc = 0;

		resultList = new ArrayList();
		colNameList = new ArrayList();
		rowCount = 0;

		try {

			cs = cn.prepareCall(SQL);

			if (inParamCount > 0) {
				for (int i = 0; i < inParamCount; i++) {
					if (param[i] == null) {
						cs.setObject(i + 1, "");
					} else {
						cs.setObject(i + 1, param[i]);
					}
				}
			}

			cs.execute();

			rs = cs.getResultSet();

			rsmd = rs.getMetaData();

			colCount = rsmd.getColumnCount();

			for (cc = 1; cc <= colCount; cc++) {
				colNameList.add(rsmd.getColumnName(cc));
			}

			while (rs.next()) {
				rowCount++;
				for (cc = 1; cc <= colCount; cc++) {
					resultList.add(rs.getString(cc));
				}
			}

			result = new String[resultList.size()];

			colName = new String[colNameList.size()];

			int count = result.length;
			for (int i = 0; i < count; i++) {
				result[i] = (String) resultList.get(i);
			}

			for (int k = 0; k < colCount; k++) {
				colName[k] = (String) colNameList.get(k);
			}
			resultList = null;

			colNameList = null;
			return true;
		} catch (Exception e) {
			logger.error("Error in DBBean.execQuerySQL:" + SQL
					+ array2String(param) + e);
			return false;
		} finally {
			disConnection();
		}

	}

	public boolean execUpdateSQL(String SQL) {

		if (!prepareConnection()) {
			return false;
		}

		logger.debug("execUpdateSQL:" + SQL);

		try {
			stmt = cn.createStatement();
			updateCount = stmt.executeUpdate(SQL);
		} catch (Exception e) {

			logger.error("Error in DBBean.execUpdateSQL:" + SQL + " :" + e);
			return false;
		} finally {
			disConnection();
		}

		return true;
	}

	public boolean execUpdateSQL(String SQL, String[] param, int inParamCount) {

		return execUpdateSQL(SQL, param);
	}

	public boolean execUpdateSQL(String SQL, String[] param) {

		if (!prepareConnection()) {
			return false;
		}

		logger.debug("DBBean.execUpdateSQL:" + SQL + array2String(param));

		try {
			int paramCount = param.length;
			cs = cn.prepareCall(SQL);
			if (paramCount > 0) {
				for (int i = 0; i < paramCount; i++) {
					cs.setString(i + 1, param[i]);
				}
			}
			updateCount = cs.executeUpdate();
		} catch (Exception e) {

			logger.error("Error in DBBean.execUpdateSQL (" + SQL + ","
					+ array2String(param) + ")" + e);
			return false;
		} finally {
			disConnection();
		}
		return true;
	}

	public boolean execProcess(String procExpression, String[] inParam,
			int inParamCount, int outParamCount) {
		if (!prepareConnection()) {
			return false;
		}
		long startTime = System.currentTimeMillis();
		int paramCount = 0;
		try {
			cn.setAutoCommit(false);

			StringTokenizer tok = new StringTokenizer(procExpression, "?");
			paramCount = tok.countTokens() - 1;

			if (paramCount != inParamCount + outParamCount) {
				System.err.println("Error in DBBean.execProcess("
						+ procExpression + ") is wrong in proc param.");
				logger.error("Error in DBBean.execProcess(" + procExpression
						+ ") is wrong in proc param.");
				return false;
			}

			if (inParam.length != inParamCount) {

				logger.error("Error in DBBean.execProcess(" + procExpression
						+ ") is wrong in proc param.");
				return false;
			}
			cs = cn.prepareCall(procExpression);

			if (inParamCount > 0) {
				for (int i = 0; i < inParamCount; i++) {
					cs.setString(i + 1, inParam[i]);
				}
			}
			if (outParamCount > 0) {
				for (int i = 0; i < outParamCount; i++) {
					cs.registerOutParameter(inParamCount + i + 1, Types.VARCHAR);
				}
			}

			cs.execute();

			if (outParamCount > 0) {
				result = new String[outParamCount];
				for (int i = 0; i < outParamCount; i++) {
					result[i] = cs.getString(inParamCount + i + 1);
				}
			}
			// the first out parameter is a status code: "0" or "00000" means success
			if (outParamCount != 0) {
				if (!("0".equals(result[0]) || "00000".equals(result[0]))) {
					rollback();
				} else {
					cn.commit();
				}
			} else {
				cn.commit();
			}
			log(procExpression, inParam, startTime);

		} catch (Exception e) {

			logger.error("Error in DBBean.execProcess(" + procExpression
					+ array2String(inParam) + "): " + e);
			rollback();

			result = new String[outParamCount];
			if (outParamCount > 0) {
				result[0] = "11111";
			}
			return false;
		} finally {
			disConnection();
		}

		return true;
	}

	public String[] getResult() {
		return result;
	}

	public String[] getAllColName() {
		return colName;
	}

	public int getColCount() {
		return colCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public String getColName(int colIndex) {
		if (colIndex <= colCount) {
			return colName[colIndex - 1];
		} else {
			return null;
		}
	}

	public String getDbPoolName() {
		return dbPoolName;
	}

	public void setDbPoolName(String dbPoolName) {
		this.dbPoolName = dbPoolName;
	}

	private void log(String procExpression, String[] inParam, long startTime) {
		try {
			long endTime = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			StringBuffer strb = new StringBuffer();
			long executeTime = endTime - startTime;
			strb.append(formatter.format(new Date(startTime)));
			strb.append("[");
			strb.append(procExpression);
			strb.append("]==\u8bf7\u6c42|num:");
			if (inParam != null) {
				strb.append(inParam.length);
			}
			strb.append("|in params");
			if (inParam != null) {
				for (int i = 0; i < inParam.length; i++) {
					strb.append(">" + inParam[i]);
				}
			}
			strb.append("|" + formatter.format(new Date(endTime))
					+ "|exe time:" + executeTime + "|ret num:");
			if (result != null) {
				strb.append(result.length);
			}
			strb.append("|out params");
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					strb.append(">" + result[i]);
				}
			}
			logger.info(strb.toString());
		} catch (Exception e) {
			logger.error(e.toString());
		}

	}

	public Connection getConnection() {
		logger.info("Get C3p0 Connection " + Config.getProperty("db.username"));
		try {
			cn = C3p0ConnectionManager.getInstance().getConnection();
			return cn;
		} catch (Exception e) {
			logger.error("Get DbConnection error. ErrorMessage="
					+ e.getMessage());
			return null;
		} finally {
			DbConnInfo.getInstance().add(cn);
		}
	}

	private static String countWrap(String sql) {
		String _s = sql.toLowerCase();
		int _start = _s.indexOf("from");

		int _end = _s.lastIndexOf("order");
		int _end2 = _s.lastIndexOf("by");
		if ((_end >= 0) && (_end2 >= 0) && (_end2 - _end > 5))
			sql = "select count(*) " + sql.substring(_start, _end);
		else
			sql = "select count(*) " + sql.substring(_start);
		return sql;

	}

	private static String countAndSumWrap(String sql, String filedName) {
		String _s = sql.toLowerCase();
		int _start = _s.indexOf("from");

		int _end = _s.lastIndexOf("order");
		int _end2 = _s.lastIndexOf("by");
		if ((_end >= 0) && (_end2 >= 0) && (_end2 - _end > 5))
			sql = "select count(*),nvl(sum(" + filedName + "),0)  "
					+ sql.substring(_start, _end);
		else
			sql = "select  count(*),nvl(sum(" + filedName + "),0) "
					+ sql.substring(_start);
		return sql;

	}

	private static String sumWrap(String sql, String filedName) {
		String _s = sql.toLowerCase();
		int _start = _s.indexOf("from");

		int _end = _s.lastIndexOf("order");
		int _end2 = _s.lastIndexOf("by");
		if ((_end >= 0) && (_end2 >= 0) && (_end2 - _end > 5))
			sql = "select nvl(sum(" + filedName + "),0) "
					+ sql.substring(_start, _end);
		else
			sql = "select nvl(sum(" + filedName + "),0) "
					+ sql.substring(_start);
		return sql;

	}
	
	private boolean prepareConnection() {
		cn = getConnection();

		if (cn == null) {

			logger.error("Error in DBBean connection open.");
			return false;
		}
		try {

			cn.setAutoCommit(true);
			return true;
		} catch (SQLException e) {
			logger.error("Error in DBBean connection open: " + e);
			return false;
		}

	}

	void disConnection() {
		rsmd = null;

		if (cs != null)
			try {

				cs.close();
			} catch (SQLException e) {
			}
		cs = null;
		if (rs != null)
			try {

				rs.close();
			} catch (SQLException e) {
			}
		rs = null;

		if (stmt != null)
			try {

				stmt.close();
			} catch (SQLException e) {
			}
		stmt = null;

		if (cn != null) {
			try {
				logger.info("dbconnect close");
				cn.close();
			} catch (SQLException e) {
				logger.error("conn close Error" + e);
			}
			cn = null;
		}
	}

	ResultSet execQuerySQLgetResultSet(String SQL, String[] param,
			int inParamCount) {

		return execQuerySQLgetResultSet(SQL, param);
	}

	ResultSet execQuerySQLgetResultSet(String SQL, String[] param) {

		if (!prepareConnection()) {
			return null;
		}

		logger.debug("execQuerySQLgetResultSet:" + SQL + "; "
				+ array2String(param));
		try {
			int paramCount = param.length;
			cs = cn.prepareCall(SQL);
			if (paramCount > 0) {
				for (int i = 0; i < paramCount; i++) {
					cs.setString(i + 1, param[i]);
				}
			}
			cs.execute();

			rs = cs.getResultSet();

			rsmd = rs.getMetaData();

			rowCount = rs.getRow();

			colCount = rsmd.getColumnCount();

			return rs;

		} catch (Exception e) {

			logger.error("Error in DBBean.execQuerySQLgetResultSet(" + SQL
					+ array2String(param) + "): " + e);
			disConnection();
		}

		return null;

	}

	ResultSet execQuerySQLgetResultSet(String SQL) {

		if (!prepareConnection()) {
			return null;
		}

		logger.debug("DBBean.execQuerySQLgetResultSet:" + SQL);
		try {

			cs = cn.prepareCall(SQL);

			cs.execute();

			rs = cs.getResultSet();

			rsmd = rs.getMetaData();

			colCount = rsmd.getColumnCount();

			rowCount = rs.getRow();

			return rs;

		} catch (Exception e) {
			disConnection();
			logger.error("Error in DBBean.execQuerySQLgetResultSet(" + SQL
					+ "): " + e);
		}

		return null;

	}

	public List execQuerySQLgetObjects(String SQL, String classname) {

		logger.debug("DBBean.execQuerySQLgetObjects:" + SQL + ","
				+ classname);

		List list = null;

		dbUtil = new DBBeanUtil();

		if (!prepareConnection()) {
			return null;
		}

		try {

			cs = cn.prepareCall(SQL);

			cs.execute();

			rs = cs.getResultSet();

			list = dbUtil.rs2List(rs, classname);

			return list;
		} catch (Exception e) {
			logger.error("Error in DBBean.execQuerySQLgetResultSet(" + SQL
					+ "): " + e);
			return null;
		} finally {
			disConnection();
		}

	}

	public List execQuerySQLgetObjects(String SQL, String classname,
			Object[] param) {

		logger.debug("DBBean.execQuerySQLgetObjects:" + SQL + ","
				+ classname + array2String(param));
		List list = null;

		dbUtil = new DBBeanUtil();

		if (!prepareConnection()) {
			return null;
		}

		int inParamCount = param.length;
		try {

			cs = cn.prepareCall(SQL);
			if (inParamCount > 0) {
				for (int i = 0; i < inParamCount; i++) {
					cs.setObject(i + 1, param[i]);
				}
			}
			cs.execute();
			rs = cs.getResultSet();
			list = dbUtil.rs2List(rs, classname);
			return list;
		} catch (SQLException e) {
			logger.debug("Error in DBBean.execQuerySQLgetObjects(" + SQL + ","
					+ classname + "," + array2String(param) + "): " + e);
			return null;
		} finally {
			disConnection();
		}

	}

	private PreparedStatement getPreparedStmt(String sql) throws SQLException {
		PreparedStatement preStmt = null;
		try {
			preStmt = cn.prepareStatement(sql);

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return preStmt;
	}

	private void rollback() {

		try {

			cn.rollback();

			autoCommit = true;

			cn.setAutoCommit(autoCommit);
		} catch (java.sql.SQLException ex) {
			logger.error("Error in DBBean.rollback: " + ex.getMessage());
		} finally {
			disConnection();
		}

	}

	public boolean getAutoCommit() {
		if (cn == null) {
			return autoCommit;
		}
		try {
			return cn.getAutoCommit();
		} catch (java.sql.SQLException ex) {
			logger.error("Error in DBBean.getAutoCommit: " + ex.getMessage());
			return false;
		}
	}

	public int[] doBatch(String sql) throws SQLException {
		if (!prepareConnection()) {
			return null;
		}
		int[] rowResult = null;

		try {

			cn.setAutoCommit(false);
			stmt = cn.createStatement();
			StringTokenizer st = new StringTokenizer(sql, ";");

			while (st.hasMoreTokens()) {

				String token = st.nextToken();
				stmt.addBatch(token);

			}
			rowResult = stmt.executeBatch();
			cn.commit();

			return rowResult;

		} catch (java.sql.SQLException ex) {

			this.rollback();
			logger.error("Error in DBBean.doBatch: " + ex.getMessage());
			return null;
		} finally {
			disConnection();
		}
	}

	public int doBatch(List sqlList, List paramList) {
		if (!prepareConnection()) {
			return -1;
		}
		if (sqlList.size() != paramList.size()) {
			disConnection();
			return -1;
		}
		int j = 0;
		String sql = "";
		try {
			cn.setAutoCommit(false);
			for (j = 0; j < paramList.size(); j++) {

				String[] param = (String[]) paramList.get(j);
				sql = (String) sqlList.get(j);
				int paramCount = param.length;
				cs = cn.prepareCall(sql);
				if (paramCount > 0) {
					for (int i = 0; i < paramCount; i++) {
						cs.setString(i + 1, param[i]);
					}
				}
				cs.executeUpdate();
				if (cs != null) {
					cs.close();
				}
			}
			cn.commit();
			return 0;
		} catch (Exception e) {
			logger.error("Error in DBBean.execUpdateTransSQL (" + sql
					+ ",param,inParamCount): " + e);
			this.rollback();
			return j + 1;
		} finally {
			disConnection();
		}
	}

	public String array2String(Object[] param) {
		StringBuffer strb = new StringBuffer("");
		if (param == null) {
			strb.append("; inParam is null");
		} else {
			strb.append("; " + param.length);
			strb.append("|in params:");
			if (param != null) {
				for (int i = 0; i < param.length; i++) {
					strb.append(">" + param[i]);
				}
			}
		}
		return strb.toString();
	}

	public static void main(String args[]) {

		DBBean bean = new DBBean();
		bean.logger.info("test.....");
	}
}
