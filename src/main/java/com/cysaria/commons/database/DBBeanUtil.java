package com.cysaria.commons.database;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

/**
 * 将ResultSet的结果转换为对象集合
 */
public class DBBeanUtil {
	private Logger logger = Logger.getLogger(this.getClass());
	public DBBeanUtil() {
	}
	/**
	 * 将ResultSet的结果转换为对象集合
	 * @param rs ResultSet
	 * @param classname String
	 * @return List
	 */
	public List rs2List(ResultSet rs,String classname){
		List<Object> result = new ArrayList();
		try {
			while (rs != null && rs.next()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				// One new instance per row, so the class needs a public no-argument constructor.
				Object instanceObj = Class.forName(classname).newInstance();
				for (int i = 1; i <= columnCount; i++) {
					String fieldName = rsmd.getColumnName(i);
					// Skip the row-number column RN (matched in any case) that the paging wrapper
					// adds, so it is never set on the bean.
					if ("RN".equals(fieldName.toUpperCase())) {
						continue;
					}
					// SQL NULL becomes an empty string, so every property is set from a String and
					// BeanUtils converts it to the property type.
					String fieldValue = "";
					if (rs.getString(fieldName) != null) {
						fieldValue = rs.getString(fieldName);
					}
					logger.debug("fieldName:" + convertName(fieldName)
								+ " feildValue:" + fieldValue);
					BeanUtils.setProperty(instanceObj, convertName(fieldName), fieldValue);
				}
				result.add(instanceObj);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// If an exception is caught, the rows built so far are returned; a null rs gives an empty
		// list.
		return result;
	}

	
	/**
	 * 将数据库字段转换成驼峰字符串
	 * @param _s String
	 * @return String
	 */
	private static String convertName(String _s){
		/*
		 * 首先取第一个字母并小写
		 */
		String _t = _s.substring(0, 1).toLowerCase();
		/*
		 * 从第1个索引开始
		 */
		for (int i = 1; i < _s.length(); i++) {
			String m = _s.substring(i, i + 1);                         
			if ("_".equals(m)) {
				/* 
				 * “_”后的字母大写
				 */
				m = _s.substring(i + 1, i + 2);
				// The character after an underscore is upper-cased and the underscore dropped, so
				// "ORDER_NO" becomes "orderNo"; i++ skips the consumed character.
				_t += m.toUpperCase();
				i++;
			} else {
				/* 
				 * 其他字母小写
				 */
				_t += m.toLowerCase();
			}
		}
		return _t;
	}

}
