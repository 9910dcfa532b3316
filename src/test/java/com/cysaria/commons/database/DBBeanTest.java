/*
 * Tests DBBean's queries, updates, procedure calls, callbacks, counts and sums, object mapping and
 * batches against the configured database. The procedure dbt_set_note is created once. Table
 * dbt_order is rebuilt before every test, so each starts from rows A1 (10.5, 'x'), A2 (20, null)
 * and A3 (30, 'z'). Helper note reads a row's NOTE through a fresh DBBean, so it only sees
 * committed data.
 */
package com.cysaria.commons.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cysaria.commons.exception.DatabaseException;
import com.cysaria.commons.exception.RepeatException;
import com.cysaria.commons.res.Config;

public class DBBeanTest {
	/** Filled by DBBeanUtil from the columns ORDER_NO, AMOUNT and NOTE. */
	public static class Order {
		private String orderNo;
		private String amount;
		private String note;
		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public String getAmount() { return amount; }
		public void setAmount(String amount) { this.amount = amount; }
		public String getNote() { return note; }
		public void setNote(String note) { this.note = note; }
	}

	@BeforeClass
	public static void createProcedure() {
		// Config must be loaded before the first DBBean is made here.
		Config.setConfigResource();
		// The procedure always sets NOTE to 'done', echoes p_code into p_ret and builds p_msg.
		// Whether the update stays depends on the status returned.
		assertTrue(new DBBean().execUpdateSQL("create or replace procedure dbt_set_note(p_no in varchar2,"
				+ " p_code in varchar2, p_ret out varchar2, p_msg out varchar2) as begin"
				+ " update dbt_order set note = 'done' where order_no = p_no;"
				+ " p_ret := p_code; p_msg := 'msg ' || p_no; end"));
	}

	@Before
	public void createOrders() {
		new DBBean().execUpdateSQL("drop table if exists dbt_order");
		assertTrue(new DBBean().execUpdateSQL("create table dbt_order (ORDER_NO varchar2(20) primary key,"
				+ " AMOUNT number(10,2), NOTE varchar2(50))"));
		// A2's NOTE is null on purpose: the row-array and object tests show the two treatments of
		// null.
		assertTrue(new DBBean().execUpdateSQL("insert into dbt_order values ('A1', 10.5, 'x'),"
				+ " ('A2', 20, null), ('A3', 30, 'z')"));
	}

	private static String note(String orderNo) {
		DBBean db = new DBBean();
		db.execQuerySQL("select note from dbt_order where order_no = ?", new Object[] { orderNo });
		// getResult is flat, so with one column and one row, index 0 is the note.
		return db.getResult()[0];
	}

	@Test
	public void queriesGiveRowsAndColumns() {
		DBBean db = new DBBean();
		assertTrue(db.execQuerySQL("select order_no, note from dbt_order order by order_no"));
		// Results are flattened row by row, two cells per row here. A SQL null stays null in this
		// array, unlike the "" seen in object mapping.
		assertArrayEquals(new String[] { "A1", "x", "A2", null, "A3", "z" }, db.getResult());
		assertArrayEquals(new String[] { "ORDER_NO", "NOTE" }, db.getAllColName());
		// Column positions start at 1, so 2 is NOTE.
		assertEquals("NOTE", db.getColName(2));
		assertEquals(2, db.getColCount());
		assertEquals(3, db.getRowCount());

		// The parameter is the string "15" compared against a numeric column. A1 (10.5) drops out,
		// leaving A2 and A3.
		assertTrue(db.execQuerySQL("select order_no from dbt_order where amount > ? order by order_no",
				new Object[] { "15" }));
		assertArrayEquals(new String[] { "A2", "A3" }, db.getResult());
		assertEquals(2, db.getRowCount());
		assertTrue(db.getAutoCommit());
		// A bad statement gives false rather than throwing.
		assertFalse(new DBBean().execQuerySQL("select * from no_such_table"));
	}

	@Test
	public void updatesCountTheirRows() {
		DBBean db = new DBBean();
		assertTrue(db.execUpdateSQL("update dbt_order set note = 'u'"));
		assertEquals(3, db.getUpdateCount());
		// Two of the three rows have amount over 15, hence an update count of 2.
		assertTrue(db.execUpdateSQL("update dbt_order set note = ? where amount > ?", new String[] { "v", "15" }));
		assertEquals(2, db.getUpdateCount());
		assertEquals("v", note("A3"));
	}

	@Test
	public void processCommitsOnAZeroStatusAndRollsBackOtherwise() {
		DBBean db = new DBBean();
		// The last two arguments are the counts of inputs and outputs, matching four placeholders.
		// The outputs come back in order. Status "9" is not zero, so the update is rolled back and
		// A1 keeps 'x'.
		assertTrue(db.execProcess("call dbt_set_note(?,?,?,?)", new String[] { "A1", "9" }, 2, 2));
		assertArrayEquals(new String[] { "9", "msg A1" }, db.getResult());
		assertEquals("x", note("A1"));

		// "00000" counts as a zero status just as "0" does, so the update commits.
		assertTrue(db.execProcess("call dbt_set_note(?,?,?,?)", new String[] { "A1", "00000" }, 2, 2));
		assertEquals("done", note("A1"));
		assertTrue(db.execProcess("call dbt_set_note(?,?,?,?)", new String[] { "A2", "0" }, 2, 2));
		assertEquals("done", note("A2"));

		// One input given where two are declared, then one output declared where two exist: both
		// calls fail, and A3 keeps 'z'.
		assertFalse(db.execProcess("call dbt_set_note(?,?,?,?)", new String[] { "A3" }, 1, 2));
		assertFalse(db.execProcess("call dbt_set_note(?,?,?,?)", new String[] { "A3", "0" }, 2, 1));
		assertEquals("z", note("A3"));
	}

	@Test
	public void executeMethodCommitsAndReportsADuplicateKey() throws Exception {
		ICallBack insert = new ICallBack() {
			public int execute(Connection conn, PreparedStatement ps) throws SQLException {
				// The PreparedStatement passed in is replaced by one the callback prepares itself.
				// executeMethod returns whatever count the callback returns.
				ps = conn.prepareStatement("insert into dbt_order values ('B1', 1, 'cb')");
				return ps.executeUpdate();
			}
		};
		assertEquals(1, new DBBean().executeMethod(insert));
		assertEquals("cb", note("B1"));
		try {
			// The second insert of B1 breaks the primary key and surfaces as RepeatException.
			new DBBean().executeMethod(insert);
			fail("duplicate key");
		} catch (RepeatException expected) {
		}
		try {
			new DBBean().executeMethod(new ICallBack() {
				public int execute(Connection conn, PreparedStatement ps) throws SQLException {
					conn.prepareStatement("insert into dbt_order values ('B2', 1, null)").executeUpdate();
					return conn.prepareStatement("insert into no_such_table values (1)").executeUpdate();
				}
			});
			fail("missing table");
		} catch (DatabaseException expected) {
		}
		// The first insert succeeded before the second failed, so B2 being absent shows the whole
		// callback was rolled back.
		assertEquals("0", new DBBean().getCount("select * from dbt_order where order_no = 'B2'", new Object[0], true));
	}

	@Test
	public void countAndSumDropTheOrderByAndBindTheParameters() {
		String sql = "select * from dbt_order where amount > ? order by order_no";
		Object[] param = { "15" };
		// The ORDER BY is dropped before counting, and the bound parameter still applies: 2 rows.
		assertEquals("2", new DBBean().getCount(sql, param, true));
		// The sum is formatted to two places: 20 + 30 gives "50.00".
		assertEquals("50.00", new DBBean().getSum(sql, param, "amount"));
		// "Order  By", with mixed case and two spaces, is still removed. Over all rows: count 3
		// and 10.5 + 20 + 30 = "60.50".
		assertArrayEquals(new String[] { "3", "60.50" },
				new DBBean().getCountAndSum("select * from dbt_order Order  By amount", new Object[0], "amount"));
	}

	@Test
	public void objectsAreFilledFromCamelCasedColumns() {
		// The bean class is named by string. Columns such as ORDER_NO fill properties such as
		// orderNo.
		List list = new DBBean().execQuerySQLgetObjects("select * from dbt_order order by order_no",
				Order.class.getName());
		assertEquals(3, list.size());
		Order a2 = (Order) list.get(1);
		assertEquals("A2", a2.getOrderNo());
		// A null NOTE becomes "" on the object, not null.
		assertEquals("", a2.getNote());

		list = new DBBean().execQuerySQLgetObjects("select * from dbt_order where order_no = ?",
				Order.class.getName(), new Object[] { "A3" });
		// number(10,2) comes back as the string "30.00".
		assertEquals("30.00", ((Order) list.get(0)).getAmount());
	}

	@Test
	public void batchesRunAllOrNumberTheFailingStatement() throws SQLException {
		// The string is split on ';' and returns one update count per statement.
		assertArrayEquals(new int[] { 1, 1 }, new DBBean().doBatch(
				"insert into dbt_order values ('C1', 1, null);update dbt_order set note = 'b' where order_no = 'A1'"));
		assertEquals("b", note("A1"));

		List sql = Arrays.asList("update dbt_order set note = ? where order_no = ?",
				"insert into dbt_order values (?, 2, null)");
		// Statements and parameter arrays are paired by position, and 0 means all succeeded.
		assertEquals(0, new DBBean().doBatch(sql, Arrays.asList(new String[] { "ok", "A1" }, new String[] { "C2" })));
		assertEquals("ok", note("A1"));
		// C2 already exists, so the second statement fails and its one-based position, 2, is
		// returned. A1 still reads 'ok', so the first update in the batch was rolled back.
		assertEquals(2, new DBBean().doBatch(sql, Arrays.asList(new String[] { "lost", "A1" }, new String[] { "C2" })));
		assertEquals("ok", note("A1"));
		// The string form returns null on failure, and C3 is not kept.
		assertNull(new DBBean().doBatch("insert into dbt_order values ('C3', 3, null);insert into no_such_table values (1)"));
		assertEquals("0", new DBBean().getCount("select * from dbt_order where order_no = 'C3'", new Object[0], true));
	}

	@Test
	public void mainLogsItsTestLine() {
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		// The root logger's output is captured. The appender is removed in finally so later tests
		// do not write into it.
		Logger.getRootLogger().addAppender(appender);
		try {
			DBBean.main(new String[0]);
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		assertTrue(out.toString().contains("test....."));
	}
}
