/*
 * Tests BeanCreator, which writes Java source from database metadata, against objects built once
 * in schema "cysaria". BC_ORDER has a column comment, and BC_ITEM has a column of the same name
 * without one. A view, a synonym and a procedure whose arguments carry "--" comments complete the
 * set. The generated class text, the listings of schema objects and the files written under a
 * temporary folder are checked. The last test also compiles the generated procedure caller, loads
 * it and calls it against the live procedure.
 */
package com.cysaria.commons.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cysaria.commons.res.Config;

public class BeanCreatorTest {
	private static final String SCHEMA = "cysaria";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void createObjects() {
		Config.setConfigResource();
		// The view is dropped before BC_ORDER because it selects from that table. The synonym row
		// is deleted before it is inserted into sys.all_synonyms, so a rerun leaves exactly one
		// BC_SYN.
		String[] sql = { "drop view if exists BC_ORDER_VIEW", "drop table if exists BC_ORDER",
				"drop table if exists BC_ITEM", "create table BC_ITEM (ORDER_NO varchar2(20))",
				"create table BC_ORDER (ORDER_NO varchar2(20) comment 'Order Number', AMOUNT number(10,2))",
				"create view BC_ORDER_VIEW as select ORDER_NO from BC_ORDER",
				"delete from sys.all_synonyms where synonym_name = 'BC_SYN'",
				"insert into sys.all_synonyms values ('CYSARIA', 'BC_SYN')",
				"create or replace procedure bc_add_order(\n  p_order_no in varchar2, -- order number\n"
						+ "  p_amount in number, -- amount paid\n  p_ret out varchar2 -- status code\n) as\n"
						+ "begin\n  insert into BC_ORDER values (p_order_no, p_amount);\n  p_ret := '0';\nend" };
		for (int i = 0; i < sql.length; i++) {
			// The failing statement is the assertion message, so a broken setup step names itself.
			assertTrue(sql[i], new DBBean().execUpdateSQL(sql[i]));
		}
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void classCodeHasAFieldSetterAndGetterPerColumnWithItsComment() {
		BeanCreator creator = new BeanCreator(new DBBean());
		String code = creator.createClassCode("gen", "BC_ORDER", "BcOrder");
		// Generated lines are joined with "\n\r", and the class name is the one passed in, not one
		// derived from the table.
		assertTrue(code, code.startsWith("package gen;\n\rpublic class BcOrder{"));
		// The column comment 'Order Number' appears lowercased above the field, the setter and the
		// getter alike.
		assertTrue(code, code.contains("/** order number  */\n\r private String orderNo;"));
		assertTrue(code, code.contains("/** order number  */\n\r public void setOrderNo(String  orderNo) {"));
		assertTrue(code, code.contains("/** order number  */\n\r public String  getOrderNo() {"));
		// AMOUNT is number(10,2) but still gets a String getter, and it has no doc comment because
		// the column has none.
		assertTrue(code, code.contains("\n\r public String  getAmount() {"));
		code = creator.createClassCode("gen", "BC_ITEM", "BcItem");
		// BC_ITEM also has ORDER_NO but no comment, so comments are taken per table rather than
		// matched by column name.
		assertFalse(code, code.contains("order number"));
	}

	@Test
	public void listsTablesViewsSynonymsAndProcedures() {
		BeanCreator creator = new BeanCreator(new DBBean());
		// Other test classes create tables in the same schema, so only membership is checked here.
		// Views and synonyms are compared exactly, so any other one in the schema would fail the
		// next two lines.
		assertTrue(Arrays.asList(creator.getAllTable(SCHEMA)).contains("BC_ORDER"));
		assertArrayEquals(new String[] { "BC_ORDER_VIEW" }, creator.getAllView(SCHEMA));
		assertArrayEquals(new String[] { "BC_SYN" }, creator.getAllSynonym(SCHEMA));
		assertTrue(Arrays.asList(creator.getAllProc(SCHEMA)).contains("BC_ADD_ORDER"));
	}

	@Test
	public void writesABeanPerTableAndViewAndTheBaseClass() throws Exception {
		String dir = tmp.getRoot() + "/";
		BeanCreator creator = new BeanCreator(new DBBean());
		// The package "gen.beans" becomes the directories gen/beans under dir, and BC_ORDER_VIEW
		// becomes BcOrderView.
		creator.doBeanCreate(SCHEMA, "gen.beans", dir);
		assertTrue(read(new File(dir + "gen/beans/BcOrder.java")).contains("public class BcOrder{"));
		assertTrue(read(new File(dir + "gen/beans/BcOrderView.java")).contains("public class BcOrderView{"));
		creator.doBaseBeanCreate("gen.beans", "BaseBean", dir);
		// The base class is written directly into dir, not into the package directories, and holds
		// an empty abstract class.
		assertEquals("package gen.beans;\n\rpublic abstract class BaseBean {\n\r}\n\r", read(new File(dir + "BaseBean.java")));
	}

	@Test
	public void procedureCallerCompilesAndCallsEachProcedure() throws Exception {
		String dir = tmp.getRoot() + "/";
		BeanCreator creator = new BeanCreator(new DBBean());
		creator.createClassCode("gen", "BC_ORDER", "BcOrder");
		creator.doProcCreate(SCHEMA, "gen", dir, "Procs");
		File source = new File(dir + "gen/Procs.java");
		String code = read(source);
		assertTrue(code, code.startsWith("package gen;\n\rimport com.cysaria.commons.database.DBBean;\npublic class Procs{"));
		// The argument comments come from the "--" text after each argument in the procedure
		// source. The OUT argument is documented as the return value.
		assertTrue(code, code.contains("*@param pOrderNo order number\n\t*@param pAmount amount paid\n\t*@return pRet status code</br>"));
		// Only the IN arguments become parameters: varchar2 maps to String and number to double.
		// The result is a String array for the OUT values.
		assertTrue(code, code.contains("public String[] bcAddOrder(String pOrderNo,double pAmount){"));
		assertTrue(code, code.contains("\"call BC_ADD_ORDER(?,?,?) \";"));
		// With 2 inputs and 1 output, the call keeps three placeholders, matching the
		// execProcess(sql, param, in, out) form used in DBBeanTest.
		assertTrue(code, code.contains("dbBean.execProcess(sql, param, 2, 1);"));

		// The generated class imports DBBean, so the location of DBBean's compiled classes serves
		// as the compile classpath.
		String classes = DBBean.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// The system compiler returns 0 on success, and "-d dir" places gen/Procs.class under the
		// temporary root.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", classes, "-d", dir, source.getPath()));
		// The parent is the test's own loader, so the generated code resolves DBBean to the class
		// already configured here.
		URLClassLoader loader = new URLClassLoader(new java.net.URL[] { tmp.getRoot().toURI().toURL() },
				getClass().getClassLoader());
		Class procs = loader.loadClass("gen.Procs");
		Object ret = procs.getMethod("bcAddOrder", String.class, double.class)
				.invoke(procs.newInstance(), "P1", 2.5);
		// The procedure sets p_ret to '0', the only OUT value. A zero status is what makes
		// execProcess commit, as DBBeanTest shows.
		assertArrayEquals(new String[] { "0" }, (String[]) ret);
		// A count of 1 confirms the insert made by the procedure was committed and is visible to a
		// separate DBBean.
		assertEquals("1", new DBBean().getCount("select * from BC_ORDER where order_no = 'P1'", new Object[0], true));
	}
}
