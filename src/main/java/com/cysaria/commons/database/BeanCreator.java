package com.cysaria.commons.database;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * 适用Oracle数据库
 * 
 */
public class BeanCreator {
	/**
	 * Column comments keyed by lower-case column name, filled by setColumnComments for one table at
	 * a time.
	 */
	private Hashtable columnComments = new Hashtable();
	private DBBean db;
	private String beanCode;

	public BeanCreator(DBBean dbBean) {
		this.columnComments = new Hashtable();
		this.beanCode = "";
		this.db = dbBean;
	}

	/**
	 * Returns a doc comment for the key, or an empty string when no comment is stored.
	 */
	private String getColumnComment(String field_name) {
		String ret = "";
		if (columnComments.get(field_name) != null) {
			ret += "  /** " + columnComments.get(field_name).toString();
			ret += "  */";
		}
		return ret;
	}

	/**
	 * Oracle stores unquoted names in upper case, hence toUpperCase. Quotes are doubled because
	 * the name is inlined into the literal.
	 */
	private void setColumnComments(String tableName) throws Exception {
		String sql_sys = "select * from sys.user_col_comments where table_name='"
				+ tableName.toUpperCase().replace("'", "''") + "'";
		ResultSet rs_sys = db.execQuerySQLgetResultSet(sql_sys);
		columnComments.clear();
		while (rs_sys.next()) {
			if (rs_sys.getString("column_name") != null&&rs_sys.getString("comments")!=null) {
				String field_name = rs_sys.getString("column_name").toLowerCase();
				columnComments.put(field_name, rs_sys.getString("comments").toLowerCase());
			}
		}
		db.disConnection();
	}
	/**
	 * Converts an underscore name to camel case, and isProp chooses a lower or upper first letter.
	 * For example, "USER_NAME" gives "userName" or "UserName". An empty name or a trailing
	 * underscore throws StringIndexOutOfBoundsException, because the character after "_" is read.
	 */
	public static String convertName(String _s, boolean isProp) {
		String _t = (isProp) ? _s.substring(0, 1).toLowerCase() : _s.substring(
				0, 1).toUpperCase();
		for (int i = 1; i < _s.length(); i++) {
			String m = _s.substring(i, i + 1);
			if ("_".equals(m)) {
				m = _s.substring(i + 1, i + 2);
				_t += m.toUpperCase();
				i++;
			} else {
				_t += m.toLowerCase();
			}

		}
		return _t;
	}

	/**
	 * Emits a field, setter and getter for every column, all typed String whatever the column
	 * type. Column names come from the metadata of "select *", with the table name inlined
	 * unquoted.
	 */
	private void proc(String tableName) throws Exception {
		setColumnComments(tableName);
		ResultSet rs = db.execQuerySQLgetResultSet("select * from "+tableName);
		ResultSetMetaData metadata = rs.getMetaData();
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			String field_name = metadata.getColumnName(i).toLowerCase();
			outCode(getColumnComment(field_name));
			outCode(" private String " + convertName(field_name, true) + ";");
		}
		outCode(" // setter ");
		// METHOD
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			String field_name = metadata.getColumnName(i).toLowerCase();
			String s_type = "String ";
			outCode(getColumnComment(field_name));
			outCode(" public void set" + convertName(field_name, false) + "("
					+ s_type + " " + convertName(field_name, true) + ") {"); // public void setXxx(String xxx){
			outCode(" this." + convertName(field_name, true) + " = "
					+ convertName(field_name, true) + ";"); // this.xxx=xxx;
			outCode(" }");
		}
		outCode(" // getter ");
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			String field_name = metadata.getColumnName(i).toLowerCase();
			String s_type = "String ";
			outCode(getColumnComment(field_name));
			outCode(" public " + s_type + " get"
					+ convertName(field_name, false) + "() {");
			outCode(" return this." + convertName(field_name, true) + ";");
			outCode(" }");
		}
		db.disConnection();
	}

	private void outCode(String codeStr) {
		// Every generated line ends with "\n\r".
		this.beanCode = this.beanCode + codeStr + "\n\r";
	}

	private void warpClassCode(String packageName, String dbObjectName,
			String className) {
		warpClassCode(packageName, dbObjectName, className, "");
	}
    /**
     * Replaces beanCode with itself wrapped in package, imports, class header and an empty
     * constructor, so call it once, after all members are added.
     */
    public void warpClassCode(String packageName, String dbObjectName,
			String className, String importStr) {
		String _code = "";
		_code += "package " + packageName + ";\n\r";
		_code += importStr;
		_code += "public class " + className + "{\n\r";
		_code += "public " + className + "(){\n\r }\n\r";
		_code += this.beanCode;
		_code += "}\n\r";
		this.beanCode = _code;
	}

	/**
	 * beanCode is reset so each table starts empty. On a database error the trace is printed, and
	 * a class holding whatever was produced is still returned.
	 */
	public String createClassCode(String packageName, String tableName,
			String className) {
		this.beanCode = "";
		try {
			proc(tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		warpClassCode(packageName, tableName, className);
		return this.beanCode;
	}

	public String[] getAllTable(String schemas) {
		schemas = schemas.toUpperCase();
		String sql_sys = "select table_name from sys.all_tables where owner=? ";
		db.execQuerySQL(sql_sys, new String[] { schemas });
		return db.getResult();
	}
	public String[] getAllProc(String schemas) {
		schemas = schemas.toUpperCase();
		String sql_sys = "select t.object_name from sys.user_objects t where t.object_type='PROCEDURE'";
		db.execQuerySQL(sql_sys, new String[] { });
		return db.getResult();
	}
    public List getProcParam(String objName) {
		
		String sql_sys = "select t.argument_name,t.data_type,t.in_out from sys.user_arguments t where t.object_name=?";
		return db.execQuerySQLgetObjects(sql_sys, "com.cysaria.commons.database.ProcArgument", new String[] { objName });
	}
    /**
     * Maps each trimmed source line's first space-separated word to the text after "--", or "" if
     * none. For example, "p_id IN NUMBER, -- order id" gives p_id=order id. The first line for a
     * word wins, so a body line starting with a parameter's name leaves its comment. Keys keep
     * their source case, and callers look them up in lower case.
     */
    public Properties getCommentProp(String objName) {
    	objName = objName.toUpperCase();
		String sql_sys = "select trim(text) t from user_source where name =? order by line";
		db.execQuerySQL(sql_sys, new String[]{ objName });
		String[] res = db.getResult();
    	
    	Properties prop = new Properties();
    	for (int i = 0; i < res.length; i++) {
			String key = res[i].split(" ")[0];
			String value = "";
			if(res[i].indexOf("--")>0){
				value = res[i].substring(res[i].indexOf("--")+2).trim();
			}
			if (!prop.containsKey(key)) prop.setProperty(key,value);
		}
		return prop;
	}
	public String[] getAllView(String schemas) {
		schemas = schemas.toUpperCase();
		String sql_sys = "select view_name from sys.all_views where owner=? ";
		db.execQuerySQL(sql_sys, new String[] { schemas });
		return db.getResult();
	}

	public String[] getAllSynonym(String schemas) {
		schemas = schemas.toUpperCase();
		String sql_sys = "select synonym_name from sys.all_synonyms where owner=? ";
		db.execQuerySQL(sql_sys, new String[] { schemas });
		return db.getResult();
	}

	public String convertTableClassName(String tableName) {
		return convertName(tableName, false);
	}

	public String convertViewClassName(String tableName) {
		return convertName(tableName, false);
	}

	public String convertSynonymClassName(String tableName) {
		return convertName(tableName, false);
	}
    /**
     * beanCode is reset so the class holds only the procedure methods. fileDir needs a trailing
     * separator because the package path is appended directly.
     */
    public void doProcCreate(String dbname,String packageName, String fileDir, String className){
		this.beanCode = "";
    	fileDir = fileDir + packageName.replace(".", "/") + "/";
		String fileName = fileDir + className + ".java";
		String[] procName = getAllProc(dbname);
		for (int i = 0; i < procName.length; i++) {
			this.createProcClassCode(procName[i]);
		}
		
		String importStr = "import com.cysaria.commons.database.DBBean;\n";
		warpClassCode(packageName, "", className,importStr);
		
		try {
			File f = new File(fileDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			FileWriter wr = new FileWriter(new File(fileName));
			wr.write(this.beanCode);
			wr.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		System.out.println("Created Table JavaBean:" + fileName);
    }
    /**
     * Appends one method per procedure. Only IN arguments become parameters, as double for NUMBER
     * and String otherwise, but the placeholders cover every argument. For example, IN a, IN b and
     * OUT c give "call P(?,?,?)", a param array of length 2, and execProcess(sql, param, 2, 1).
     * Arguments that are neither IN nor OUT go into neither list.
     */
    public void createProcClassCode(String procName){
		List list = this.getProcParam(procName);
		List inList = new ArrayList();
		List outList = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			ProcArgument proc = (ProcArgument)list.get(i);
			if(proc.getInOut().equals("IN")) inList.add(proc);
			if(proc.getInOut().equals("OUT")) outList.add(proc);
		}
		
		
		Properties prop = getCommentProp(procName);
	    
		String tempstr = "";
		tempstr+="\t/**";
		int outflag = 0;
		for (int i = 0; i < list.size(); i++) {
			ProcArgument proc = (ProcArgument)list.get(i);
			if(proc.getInOut().equals("IN")) tempstr+="\n\t*@param "+proc.getArgumentNameConvert()+" "+prop.getProperty(proc.getArgumentName().toLowerCase()) ;
			if(proc.getInOut().equals("OUT")) {
				outflag++;
				String temp = "";
				// Only the first OUT argument gets @return, and later ones are listed untagged.
				if(outflag==1) temp="@return";
				tempstr+="\n\t*"+temp+" "+proc.getArgumentNameConvert()+" "+prop.getProperty(proc.getArgumentName().toLowerCase())+"</br>";
			}
		}
		tempstr+="\n\t*/";
		
		tempstr+="\n\tpublic String[] "+convertName(procName, true)+"(";
		for (int i = 0; i < inList.size(); i++) {
			ProcArgument proc = (ProcArgument)inList.get(i);
			if(proc.getDataType().equals("NUMBER")){
				tempstr+="double "+proc.getArgumentNameConvert();
			}else{
				tempstr+="String "+proc.getArgumentNameConvert();
			}
			if(i!=inList.size()-1)tempstr+=",";
		}
		tempstr+="){\n\t";
		tempstr+="DBBean dbBean = new DBBean();\n\t";
		tempstr+="String sql = \"call "+procName+"(";
		for (int i = 0; i < list.size(); i++) {
			tempstr+="?";
			if(i!=list.size()-1)tempstr+=",";
		}
		tempstr+=") \";\n\t";
		tempstr+="String param[] = new String[" +inList.size()+ "];\n\t";
		//转换类型
		for (int i = 0; i < inList.size(); i++) {
			ProcArgument proc = (ProcArgument)inList.get(i);
			if(proc.getDataType().equals("NUMBER")){
				tempstr+="param["+i+"]=String.valueOf("+proc.getArgumentNameConvert()+");\n\t";
			}else{
				tempstr+="param["+i+"]="+proc.getArgumentNameConvert()+";\n\t";
			}
		}
		tempstr+="try{\n\t\t";
		tempstr+="dbBean.execProcess(sql, param, "+inList.size()+", "+outList.size()+");\n\t";
		tempstr+="}catch(Exception e) {\n\t\t";
		tempstr+="e.printStackTrace();\n\t";
		tempstr+="}\n\t";
		tempstr+="return dbBean.getResult();\n";
		tempstr+="}\n\t";
		outCode(tempstr);
	}
	/**
	 * Writes every table, then every view, to ClassName.java under fileDir plus the package path,
	 * overwriting existing files. fileDir needs a trailing separator.
	 */
	public void doBeanCreate(String dbname, String packageName, String fileDir) {
		fileDir = fileDir + packageName.replace(".", "/") + "/";
		System.out.println("Create dbobject starting .......path=" + fileDir);

		String[] tables = getAllTable(dbname);
		for (int i = 0; i < tables.length; i++) {
			String className = convertTableClassName(tables[i]);
			String fileName = fileDir + className + ".java";
			String ClassCode = createClassCode(packageName, tables[i],
					className);

			try {
				File f = new File(fileDir);
				if (!f.exists()) {
					f.mkdirs();
				}
				FileWriter wr = new FileWriter(new File(fileName));
				wr.write(ClassCode);
				wr.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			System.out.println("Created Table JavaBean:" + fileName);
		}

		String[] views = getAllView(dbname);
		for (int i = 0; i < views.length; i++) {
			String className = convertViewClassName(views[i]);
			String fileName = fileDir + className + ".java";
			String ClassCode = createClassCode(packageName, views[i], className);

			try {
				File f = new File(fileDir);
				if (!f.exists()) {
					f.mkdirs();
				}
				FileWriter wr = new FileWriter(new File(fileName));
				wr.write(ClassCode);
				wr.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			System.out.println("Created View JavaBean:" + fileName);
		}
	}

	/**
	 * Here fileDir is used as given, without the package path.
	 */
	public void doBaseBeanCreate(String packageName, String baseClassName,
			String fileDir) {
		System.out.println("Create baseClass starting .......");
		String fileName = fileDir + baseClassName + ".java";
		String interfaceCode = "";
		interfaceCode += "package " + packageName + ";\n\r";
		interfaceCode += "public abstract class " + baseClassName + " {\n\r";
		interfaceCode += "}\n\r";
		try {
			File f = new File(fileDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			FileWriter wr = new FileWriter(new File(fileName));
			wr.write(interfaceCode);
			wr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Created baseClass:" + fileName);
	}

}
