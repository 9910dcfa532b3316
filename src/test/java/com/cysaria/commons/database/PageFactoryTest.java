/*
 * Tests PageFactory paging over pft_row, which holds ids 1 to 25. Id 1 has amount 1.5 and every
 * other row has amount 1, so the amounts total 25.5. Each page's list holds Row objects filled
 * from the ID column. The checks cover page contents, totals and page counts, sums over a column
 * or expression, short results and a page size of -1.
 */
package com.cysaria.commons.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cysaria.commons.res.Config;
import com.cysaria.commons.res.Resource;

public class PageFactoryTest {
	public static class Row {
		private String id;
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
	}

	@BeforeClass
	public static void createRows() {
		Config.setConfigResource();
		new DBBean().execUpdateSQL("drop table if exists pft_row");
		assertTrue(new DBBean().execUpdateSQL("create table pft_row (ID number(4), AMOUNT number(10,2))"));
		StringBuilder sql = new StringBuilder("insert into pft_row values (1, 1.5)");
		// Rows 2 to 25 add 24 × 1 to the 1.5 of row 1, giving the 25.50 total checked below.
		for (int i = 2; i <= 25; i++) {
			sql.append(", (").append(i).append(", 1)");
		}
		assertTrue(new DBBean().execUpdateSQL(sql.toString()));
	}

	private static String ids(List list) {
		String s = "";
		for (int i = 0; i < list.size(); i++) {
			s += ((Row) list.get(i)).getId() + " ";
		}
		return s.trim();
	}

	@Test
	public void secondPageHoldsOnlyItsRows() {
		// Ten per page over ids 25 down to 1: page 1 is 25 to 16 and page 2 is 15 to 6. 25 rows
		// make 3 pages, and with no sum column the amount is "0.00".
		Page page = new PageFactory("select id from pft_row where id > ? order by id desc", Row.class.getName(),
				new Object[] { "0" }, 10).getPage(2);
		assertEquals("15 14 13 12 11 10 9 8 7 6", ids(page.getList()));
		assertEquals(25, page.getTotal());
		assertEquals(3, page.getTotal_page());
		assertTrue(page.getHasnext());
		assertTrue(page.getHasprev());
		assertEquals("0.00", page.getAmount());

		page = new PageFactory("select * from pft_row order by id", "amount", Row.class.getName(), 10).getPage(3);
		assertEquals("21 22 23 24 25", ids(page.getList()));
		// The amount is summed over the whole query, not the page: page 3's rows add up to only 5.
		assertEquals("25.50", page.getAmount());
		assertFalse(page.getHasnext());
		// An expression works as the sum column: 25.5 × 1.001 = 25.5255, rounded to "25.53".
		assertEquals("25.53", new PageFactory("select * from pft_row", "amount * 1.001", Row.class.getName(), 10)
				.getPage(1).getAmount());
	}

	@Test
	public void aResultSmallerThanAPageComesBackWhole() {
		// Page 2 of a 4-row result still returns those 4 rows as a single page with no neighbours.
		Page page = new PageFactory("select id from pft_row where id <= 4 order by id", Row.class.getName(), 10)
				.getPage(2);
		assertEquals("1 2 3 4", ids(page.getList()));
		assertEquals(1, page.getTotal_page());
		assertFalse(page.getHasnext());
		assertFalse(page.getHasprev());

		// A page size of -1 puts all 25 rows on one page ending at 25.
		page = new PageFactory("select id from pft_row order by id", Row.class.getName(), -1).getPage(1);
		assertEquals(25, page.getList().size());
		assertEquals(1, page.getTotal_page());
		assertEquals(25, page.getEnd());
		assertFalse(page.getHasnext());
	}

	@Test
	public void mainPrintsTheChannelCount() {
		new DBBean().execUpdateSQL("drop table if exists pc_channel_list");
		assertTrue(new DBBean().execUpdateSQL("create table pc_channel_list (channel_id number(10))"));
		assertTrue(new DBBean().execUpdateSQL("insert into pc_channel_list values (1), (2)"));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		// The registered default config is removed first, so main is expected to reach the
		// database without it.
		Resource.remove("DefaultConfig");
		try {
			PageFactory.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("count=2"));
	}
}
