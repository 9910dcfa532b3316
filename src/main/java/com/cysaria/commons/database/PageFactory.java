package com.cysaria.commons.database;

import java.math.BigDecimal;
import java.util.List;

import com.cysaria.commons.res.Config;

/**
 * Counts the query's rows, optionally sums one field, then fetches only the requested page.
 */
public class PageFactory {
	/** 分页大小 */
	private static final int PAGESIZE = 10;
	/** 数据开始来源 */
	private static final int STARTINDEX = 1;
	/** 当前页 */
	private int index = 1;
	/** 每页数量*/
	private int pageSize = PAGESIZE;

	private String SQL = "";
	private String fieldName = null;
	private String classname = "";
	private Object[] param = null;
	/** 是否需要分页 */
	private boolean need = true;
	/** 总记录数 */
	public int total = 0;
	/** 合计数 */
	public BigDecimal amount = new BigDecimal(0);
	private DBBean dbBean = null;
	public PageFactory(String SQL, String classname, int pageSize) {
		// Constructors without jndiPoolNo use pool 0, and an empty fieldName means no sum is
		// computed.
		this(0 , SQL, "", classname, new Object[0], pageSize);
	}

	public PageFactory(String  SQL,String fieldName,String classname,int pageSize) {
		this(0 , SQL,fieldName, classname, new Object[0], pageSize);
	}

	public PageFactory(String SQL, String classname, Object[] param,
			int pageSize) {
		this(0 ,SQL, "", classname, param, pageSize);
	}

	public PageFactory(String SQL,String fieldName,String classname,Object[] param,int pageSize) {
		this(0,SQL,fieldName,classname,param,pageSize);
	}
	public PageFactory(int jndiPoolNo, String SQL, String classname, Object[] param,
			int pageSize) {
		this(jndiPoolNo, SQL,"",classname,param,pageSize)	;
		}

	/**
	 * @param jndiPoolNo jndiPoolNo
	 * @param SQL SQL
	 * 构造方法
	 * @param classname String
	 * @param pageSize
	 */
	public PageFactory(int jndiPoolNo, String SQL, String classname,
			int pageSize) {

		this(jndiPoolNo , SQL,"", classname,new Object[0]  , pageSize);
	}
	/**
	 * @param jndiPoolNo jndiPoolNo
	 * @param fieldName fieldName
	 * @param SQL SQLstring
	 * 构造方法   传入sql 和合计的字段名（没有写null）
	 * @param classname String
	 * @param pageSize int
	 */
	public PageFactory(int jndiPoolNo, String SQL, String fieldName, String classname,int pageSize) {
		this(jndiPoolNo , SQL,fieldName, classname,new Object[0]  , pageSize);
	}

	/**
	 * @param jndiPoolNo jndiPoolno
	 * @param SQL String
	 * @param fieldName String
	 * @param classname String
	 * @param param Object
	 * @param pageSize int
	 */
	public PageFactory(int jndiPoolNo, String SQL, String fieldName, String classname,
			Object[] param, int pageSize) {
		// A pageSize of -1 turns paging off, so the SQL runs without the row-number wrapper.
		this.pageSize = pageSize;
		this.SQL = SQL;
		this.classname = classname;
		this.fieldName = fieldName;
		this.param = param;
		/** 如果传入 pageSize为-1则不分页 */
		if (pageSize == -1) {
			/** 不需要分页 */
			need = false;
		}
		/**
		 * 创建数据库操作对象
		 *
		 */
		 dbBean = new DBBean(jndiPoolNo);

		}

	/**
	 * 设置是否需要分页 （此设置在构造方法中设置)
	 * @param need boolean
	 */
	public void setNeed(boolean need) {
		this.need = need;
	}

	/**
	 * 根据当前页实例化Page对象
	 * @param index int
	 * @return Page
	 */
	public Page getPage(int index) {
		// Set index before getList, because wrapSql reads it.
		this.index = index;
		List list = getList();
		Page page = new Page(total, index, pageSize, list);
		page.setAmount(amount);
		return page;
	}

	/**
	 * 按 rownum 截取当前页的记录区间
	 * 打包SQL
	 * @param sql String
	 * @return String
	 */
	private String wrapSql(String sql) {
		// Index 3 with pageSize 10 selects rows 21 to 30.
		int start = (index - 1) * pageSize + STARTINDEX;
		int end = start + pageSize - 1;

		// The inner query caps rows at end and the outer query keeps rn >= start. DBBeanUtil skips
		// the added rn column.
		return need
				? "select *  from ( select tb.*, rownum as rn from (" +sql
				+ ")  "
				+ "tb  where rownum <=" + end + ")" + " where rn>=" + start
				: sql;
	}

	/**
	 * 获取查询列表
	 * @return java.util.List
	 */
	protected java.util.List getList() {
		/** 如果需要合计数，则在获得总记录数原数据库操作基础上进行求和和已返回合计数据**/
		if(fieldName != null && !"".equals(fieldName)){
			// count[0] holds the row count and count[1] the sum, both as strings.
			String[] count = dbBean.getCountAndSum(SQL,param,fieldName);
			/** 总记录数    */
			total = Integer.parseInt(count[0]);
			/** 合计数是第二个String */
			amount = new BigDecimal(count[1]);
		}else{
			total = Integer.parseInt(dbBean.getCount(SQL, param, true));
		}
		// need is never set back to true here, so once a small result turns paging off, later
		// getPage calls on this factory stay unwrapped.
		if (total < pageSize) {
			/** 如果总数 小于 分页大小，则不需要分页*/
			need = false;
		}
		String wrapsql = wrapSql(SQL);
		// A null param selects the overload that binds no parameters.
		if(param != null){
			return dbBean.execQuerySQLgetObjects(wrapsql,classname,param);
		}else{
			return dbBean.execQuerySQLgetObjects(wrapsql,classname);
		}

	}

	/**
	 * Prints the row count of a sample query on the default pool.
	 */
	public static void main(String[] args) {
		Config.setConfigResource();
		DBBean dbBean = new DBBean();
		String[] param = new String[0];
		/** 获取总数 */
		String count = dbBean.getCount("select * from pc_channel_list ", param, true);
		System.out.println("count="+count);
	}
}
