package com.cysaria.commons.database;

import java.math.BigDecimal;
import java.util.List;

public class Page {

	/**
	 * 是否有下一页
	 */
	private boolean hasnext = false;
	/**
	 * 是否有上一页
	 */
	private boolean hasprev = false;
	/**
	 * 总纪录数
	 */
	private int total = 0;
	/**
	 * 合计金额
	 */
	private java.math.BigDecimal amount;
	/**
	 *  当前页码
	 */
	private int index = 0;
	/**
	 * 总页数
	 */
	private int total_page = 0;
	/**
	 * 记录开始号码
	 */
	private int start = 0;
	/**
	 * 记录结束号码
	 */
	private int end = 0;
	/**
	 *  每页最大显示记录数
	 */
	private int pagesize = 0;
	/**
	 *记录集
	 */
	private List list;

	public Page(int totals, int spage, int pagesize, List list) {
		total = totals;
		this.list = list;
		try {
			this.pagesize = pagesize >= 0 ? pagesize : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without paging (pagesize -1) all records make one page.
		pagesize = pagesize >= 0 ? pagesize : Math.max(totals, 1);
		 //index 取值不小于0 并且不大于总页数
		try {
			// index falls back to 0 when spage is negative or all records fit on one page.
			index = spage >= 0 && total  > pagesize ? spage : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			// Ceiling division: 25 records with pagesize 10 give 3 pages.
			total_page = totals /pagesize;
			total_page = (totals % pagesize)!= 0 ? total_page + 1 : total_page;
			// An index past the last page is pulled back: index 5 with 3 pages becomes 3.
			index = total_page < index ? total_page : index;
			// Record numbers are 1-based: index 3 and pagesize 10 give start 21 and end 30; index
			// 0 or 1 gives start 1.
			start = index <= 1 ? 1 : ( (index - 1) * pagesize) + 1;
			end = start + pagesize - 1 ;
			 //当前页的头纪录条数 >每页条数
				if(start > pagesize)
				hasprev = true;
			  //开始记录号码 <=总记录-每页最大纪录数 总条数>每页最大纪录数
				if(start <= total-pagesize && total > pagesize)
				hasnext = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		  }

	/**
	 * 获取记录结束号码
	 * @return int
	 */
	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public boolean getHasnext() {
		return hasnext;
	}

	public boolean getHasprev () {
		return hasprev;
	}

	public int getIndex() {
		return index;
	}

	public int getPagesize() {
		return pagesize;
	}

	/**
	 * 获取记录集
	 *
	 * @return List
	 */
	public List getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}

	public int getTotal_page() {
		return total_page;
	}

	/**
	 * 获取合计金额
	 * @return String
	 */
	public String getAmount() {
		// Returns the total amount with two decimal places, rounded half up, for example 12.5
		// becomes "12.50" and 1.005 becomes "1.01".
		amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
		return amount.toString();
	}

	/**
	 * 设置合计金额
	 * @param amount BigDecimal
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
}
