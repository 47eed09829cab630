/*
 * Exercises the embedded-SQL runtime against an in-memory H2 database seeded with four items.
 * Cursors are declared with a query or an EsqlPrepare, given numbered parameters with setParam and
 * result columns with bindCol, then opened on a Connection and fetched into host variables laid
 * over the ws byte array. Fetch status codes, indicator values and hasNullResult report truncation
 * and NULLs. Further tests cover updates and deletes run through open, binary and object host
 * variables, errors on a cursor without a query, procedure calls with IN and OUT values, a
 * PostgreSQL refcursor returned into an EsqlCursorHndl, and positioned update and delete.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import com.veltera.types.ObjectVar;
import com.veltera.types.Pic9Comp_3;
import com.veltera.types.PicInt;
import com.veltera.types.PicShort;
import com.veltera.types.PicX;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class EsqlRuntimeTest {
	private static final int SCROLL = ResultSet.TYPE_SCROLL_INSENSITIVE;

	private Connection con;
	// working storage of the "program": name x(10), qty s9(9) binary, price s9(5)v99 packed,
	// three indicators and a parameter
	private final byte[] ws = new byte[40];
	/**
	 * NAME takes bytes 0 to 9, QTY starts at 10, PRICE at 14, the indicators at 18, 20 and 22, and
	 * MIN-QTY at 24; tests place further items from 28 on. JUnit builds a new instance for each
	 * test, so items laid over the same bytes in different tests never share data.
	 */
	private final PicX name = new PicX(ws, 0, 10, null, null, "NAME", false, false);
	private final PicInt qty = new PicInt(ws, 10, 9, null, null, "QTY", false);
	private final Pic9Comp_3 price = new Pic9Comp_3(ws, 14, 5, 2, true, null, null, "PRICE", 0, false);
	private final PicShort nameInd = new PicShort(ws, 18, 4, null, null, "NAME-IND", false);
	private final PicShort priceInd = new PicShort(ws, 20, 4, null, null, "PRICE-IND", false);
	private final PicShort ind = new PicShort(ws, 22, 4, null, null, "IND", false);
	private final PicInt minQty = new PicInt(ws, 24, 9, null, null, "MIN-QTY", false);

	/** Callable from H2 as LABEL(name, n): "name#n", or null for a negative n. */
	public static String label(String name, int n) {
		// H2 turns the Java null returned for a negative n into a NULL result, which the procedure
		// test uses to check hasNullResult.
		return n < 0 ? null : name + "#" + n;
	}

	@BeforeEach
	void openDb() throws SQLException {
		// An unnamed in-memory H2 URL gives each connection its own private database, so each test
		// starts from the same four rows, and the database goes away when closeDb closes the
		// connection.
		con = DriverManager.getConnection("jdbc:h2:mem:");
		try (Statement st = con.createStatement()) {
			st.execute("CREATE TABLE item(id INT PRIMARY KEY, name VARCHAR(20), qty INT, price DECIMAL(7,2))");
			// Row 3's name is 15 characters long and its price is NULL; the cursor test uses it
			// for truncation and NULL indicators.
			st.execute("INSERT INTO item VALUES (1, 'BOLT', 10, 1.25), (2, 'NUT', 20, 0.10),"
					+ " (3, 'WASHER-LARGE-XL', 30, NULL), (4, 'SCREW', 40, 3.50)");
			// Registers label above as the SQL function LABEL for the procedure-call test.
			st.execute("CREATE ALIAS LABEL FOR 'com.veltera.rts.EsqlRuntimeTest.label'");
		}
	}

	@AfterEach
	void closeDb() throws SQLException {
		con.close();
	}

	private void assertRow(String n, int q, String p) {
		assertEquals(n, name.toString().trim());
		assertEquals(q, qty.toint());
		// compareTo ignores scale, so "0.10" matches a price read back as 0.1.
		assertEquals(0, new BigDecimal(p).compareTo(price.num().bigDecimalValue()));
	}

	private int count(String where) throws SQLException {
		try (Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM item WHERE " + where)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void cursorFetchesScrollingIntoHostVariables() throws SQLException {
		EsqlCursor c = new EsqlCursor("C1", SCROLL, this);
		c.setQuery("SELECT name, qty, price FROM item WHERE qty >= ? ORDER BY id");
		minQty.set(20);
		// Parameter 1 takes MIN-QTY, 20, so the result is NUT, WASHER-LARGE-XL and SCREW in id
		// order; parameters and columns are numbered from 1 here and in the other tests.
		c.setParam(minQty, 0, 1, ind, null, null);
		c.bindCol(name, 0, 1, nameInd, null);
		c.bindCol(qty, 0, 2, null, null);
		c.bindCol(price, 0, 3, priceInd, null);
		assertTrue(c.open(con));
		// A SELECT is neither a delete nor an update, and open returned true for its result set.
		assertFalse(c.isDeleteUpdate());

		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_NEXT, true, 0));
		assertRow("NUT", 20, "0.10");
		assertEquals(0, nameInd.toint());
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_LAST, true, 0));
		assertRow("SCREW", 40, "3.50");
		// longer than x(10): truncated, the indicator holds the full length; NULL price gives -1
		assertEquals(EsqlCursor.SQL_FETCH_TRUNC, c.fetch(EsqlCursor.SQL_FETCH_PRIOR, true, 0));
		assertEquals("WASHER-LAR", name.toString());
		assertEquals(15, nameInd.toint());
		assertEquals(-1, priceInd.toint());
		// With PRICE-IND bound, the NULL price is reported through the indicator alone, so
		// hasNullResult stays false.
		assertFalse(c.hasNullResult());
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_FIRST, true, 0));
		assertRow("NUT", 20, "0.10");
		// Fetching a non-null price resets PRICE-IND from -1 to 0.
		assertEquals(0, priceInd.toint());
		// Relative 2 from the first row, NUT, lands on the third row, SCREW.
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_RELATIVE, true, 2));
		assertRow("SCREW", 40, "3.50");
		// NEXT past the last row gives NOTFOUND and marks the cursor as beyond its end.
		assertEquals(EsqlCursor.SQL_FETCH_NOTFOUND, c.fetch(EsqlCursor.SQL_FETCH_NEXT, true, 0));
		assertTrue(c.isCursorOutEnd());

		// without an indicator a NULL is reported by hasNullResult, for that row only
		c.bindCol(price, 0, 3, null, null);
		// Absolute 2 is WASHER-LARGE-XL again: still truncated by its name, and its NULL price now
		// has no indicator.
		assertEquals(EsqlCursor.SQL_FETCH_TRUNC, c.fetch(EsqlCursor.SQL_FETCH_ABSOLUTE, true, 2));
		assertTrue(c.hasNullResult());
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_ABSOLUTE, true, 1));
		assertFalse(c.hasNullResult());
		c.close();
	}

	@Test
	void preparedStatementRunsThroughCursorAndUpdatesCountRows() throws SQLException {
		EsqlPrepare sel = new EsqlPrepare("P1", SCROLL, 0);
		// The query is given to EsqlPrepare together with the connection, and the cursor takes it
		// through setPrepare instead of setQuery.
		sel.setQuery(con, "SELECT name FROM item WHERE qty > ? ORDER BY id");
		EsqlCursor c = new EsqlCursor("C2", SCROLL, this);
		c.setPrepare(sel);
		// qty > 15 selects NUT, WASHER-LARGE-XL and SCREW.
		minQty.set(15);
		c.setParam(minQty, 0, 1, ind, null, null);
		c.bindCol(name, 0, 1, null, null);
		assertTrue(c.open(con));
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_NEXT, true, 0));
		assertEquals("NUT", name.toString().trim());
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_LAST, true, 0));
		assertEquals("SCREW", name.toString().trim());

		EsqlPrepare upd = new EsqlPrepare("P2", ResultSet.TYPE_FORWARD_ONLY, 0);
		// Leading spaces and lower case do not stop the statement from being classed as an update,
		// as isDeleteUpdate shows below.
		upd.setQuery(con, "  update item SET qty = qty + 1 WHERE qty >= ?");
		EsqlCursor u = new EsqlCursor("C3", ResultSet.TYPE_FORWARD_ONLY, this);
		u.setPrepare(upd);
		minQty.set(30);
		u.setParam(minQty, 0, 1, ind, null, null);
		assertTrue(u.isDeleteUpdate());
		// An update yields no result set, so open returns false and getRowCount gives the affected
		// rows: qty 30 and 40 become 31 and 41.
		assertFalse(u.open(con));
		assertEquals(2, u.getRowCount());
		assertEquals(2, count("qty IN (31, 41)"));

		EsqlCursor d = new EsqlCursor("C4", ResultSet.TYPE_FORWARD_ONLY, this);
		// MIN-QTY is still 30, so qty below 30 removes BOLT and NUT and leaves two of the four
		// rows.
		d.setQuery("DELETE FROM item WHERE qty < ?");
		d.setParam(minQty, 0, 1, ind, null, null);
		assertTrue(d.isDeleteUpdate());
		assertFalse(d.open(con));
		assertEquals(2, d.getRowCount());
		assertEquals(2, count("TRUE"));
	}

	@Test
	void binaryHostVariablesMoveBytesAsTheyAre() throws SQLException {
		con.createStatement().execute("CREATE TABLE bin(b VARBINARY(8))");
		PicX out = new PicX(ws, 28, 3, null, null, "OUT", false, false);
		// The value ends in a space and a zero byte; with setSqlBinary both go to the database
		// unchanged.
		out.set(new byte[] {1, 32, 0});
		out.setSqlBinary(true);
		EsqlCursor ins = new EsqlCursor("C9", ResultSet.TYPE_FORWARD_ONLY, this);
		ins.setQuery("INSERT INTO bin VALUES (?)");
		ins.setParam(out, 0, 1, ind, null, null);
		assertFalse(ins.open(con));
		// read back into a longer item: padded with zero bytes, trailing space and zero kept
		PicX in = new PicX(ws, 31, 5, null, null, "IN", false, false);
		in.setSqlBinary(true);
		EsqlCursor sel = new EsqlCursor("C10", ResultSet.TYPE_FORWARD_ONLY, this);
		sel.setQuery("SELECT b FROM bin");
		sel.bindCol(in, 0, 1, null, null);
		sel.open(con);
		assertEquals(EsqlCursor.SQL_FETCH_OK, sel.fetch(EsqlCursor.SQL_FETCH_NEXT, true, 0));
		assertArrayEquals(new byte[] {1, 32, 0, 0, 0}, in.getBytes());
	}

	@Test
	void objectHostVariablesTakeNullBlobsAndForgetAPooledCursorHandle() throws SQLException {
		con.createStatement().execute("CREATE TABLE blb(b BLOB)");
		// A single row with a NULL blob for the object host variable.
		con.createStatement().execute("INSERT INTO blb VALUES (NULL)");
		ObjectVar obj = new ObjectVar(ws, 36, null, null, "OBJ");
		EsqlCursor c = new EsqlCursor("C11", ResultSet.TYPE_FORWARD_ONLY, this);
		c.setQuery("SELECT b FROM blb");
		c.bindCol(obj, 0, 1, ind, null);
		c.open(con);
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_NEXT, true, 0));
		// A NULL fetched into an ObjectVar still gives OK and is reported through IND as -1.
		assertEquals(-1, ind.toint());

		// reused for another item, a host variable no longer routes values to a cursor handle
		ObjectVar hndl = new ObjectVar(ws, 32, null, null, "CURS-HNDL");
		// hndl holds an EsqlCursorHndl as its object, which makes it a cursor-handle host variable
		// for the INOUT binding below.
		hndl.setId(new EsqlCursorHndl(SCROLL, Types.REF_CURSOR, this));
		ind.set(0);
		EsqlHostVar hv = new EsqlHostVar(hndl, 0, 1, ind, null, "INOUT");
		// fromVar binds the handle variable as parameter 1 of a separate statement before the host
		// variable is pointed at obj.
		hv.fromVar(1, con.prepareStatement("SELECT ?"), EsqlHostVar.TRIM_ALL);
		hv.setHostVar(obj, 0, 1, null, null, null);
		ResultSet rs = con.createStatement().executeQuery("SELECT 'X'");
		rs.next();
		// toVar reads column 1 into the current host variable, so X becomes obj's object instead
		// of going to the handle.
		hv.toVar(1, rs);
		assertEquals("X", obj.getId());
	}

	@Test
	void errorsStopOpenAndFetch() {
		EsqlCursor c = new EsqlCursor("C5", SCROLL, this);
		// The cursor has neither a query nor a prepare, so open fails with error code 3 and a
		// message ending in the operation's name.
		SQLException e = assertThrows(SQLException.class, () -> c.open(con));
		assertEquals(3, e.getErrorCode());
		assertTrue(e.getMessage().endsWith(": Cursor open"));
		// Fetching on the unopened cursor fails with the same code.
		assertEquals(3, assertThrows(SQLException.class,
				() -> c.fetch(EsqlCursor.SQL_FETCH_NEXT, true, 0)).getErrorCode());
	}

	@Test
	void procedureCallBindsInAndCopiesOutValues() throws SQLException {
		PicX in = new PicX(ws, 28, 5, null, null, "IN-NAME", false, false);
		in.set("AB");
		minQty.set(7);
		EsqlCursor c = new EsqlCursor("C6", ResultSet.TYPE_FORWARD_ONLY, this);
		// JDBC call escape: parameter 1 is the function result, and parameters 2 and 3 are its
		// arguments.
		c.setQuery("{? = call LABEL(?, ?)}");
		c.setParam(name, 0, 1, null, null, "OUT");
		c.setParam(in, 0, 2, ind, null, "IN");
		c.setParam(minQty, 0, 3, ind, null, "IN");
		c.open(con);
		// trailing spaces trimmed from the IN value
		assertEquals("AB#7", name.toString().trim());
		assertFalse(c.hasNullResult());

		minQty.set(-1);
		// Opening again reruns the call with the new argument; LABEL returns NULL for -1, which
		// leaves NAME blank and, as the OUT parameter has no indicator, sets hasNullResult.
		c.open(con);
		assertEquals("", name.toString().trim());
		assertTrue(c.hasNullResult());
		c.close();
	}

	@Test
	void procedureResultSetReachesCursorHandle() throws SQLException {
		Connection pg;
		try {
			pg = DriverManager.getConnection("jdbc:postgresql://localhost:5432/velteratest",
					"velteratest", "velteratest");
		} catch (SQLException e) {
			// Assumptions.abort marks the test as aborted, not failed, when no PostgreSQL server
			// is reachable; the return lets the compiler treat pg as assigned after the catch.
			Assumptions.abort("PostgreSQL not reachable (.ci/pg-setup): " + e.getMessage());
			return;
		}
		try {
			// A PostgreSQL refcursor stays open only within its transaction, so autocommit is off;
			// the rollback at the end also drops the function created here.
			pg.setAutoCommit(false);
			try (Statement st = pg.createStatement()) {
				// The function opens a cursor over the rows ITEM-1 to ITEM-lim, each with g times
				// 10, and returns it.
				st.execute("CREATE OR REPLACE FUNCTION esql_items(lim numeric) RETURNS refcursor AS $$"
						+ " DECLARE r refcursor; BEGIN OPEN r FOR SELECT 'ITEM-' || g, g * 10"
						+ " FROM generate_series(1, lim::int) g; RETURN r; END $$ LANGUAGE plpgsql");
			}
			EsqlCursorHndl h = new EsqlCursorHndl(SCROLL, Types.REF_CURSOR, this);
			ObjectVar hv = new ObjectVar(ws, 32, null, null, "CURS-HNDL");
			hv.setId(h);
			EsqlCursor call = new EsqlCursor("C7", SCROLL, this);
			call.setQuery("{? = call esql_items(?)}");
			minQty.set(3);
			// Parameter 1 is the INOUT handle variable, so the refcursor returned by the call
			// reaches h.
			call.setParam(hv, 0, 1, ind, null, "INOUT");
			call.setParam(minQty, 0, 2, ind, null, "IN");
			call.open(pg);

			// Columns are bound on the handle after the call, and it then fetches like a
			// scrollable cursor: with a limit of 3, LAST gives ITEM-3 and 30.
			h.bindCol(name, 0, 1, null, null);
			h.bindCol(qty, 0, 2, null, null);
			assertEquals(EsqlCursor.SQL_FETCH_OK, h.fetch(EsqlCursor.SQL_FETCH_LAST, true, 0));
			assertEquals("ITEM-3", name.toString().trim());
			assertEquals(30, qty.toint());
			assertEquals(EsqlCursor.SQL_FETCH_OK, h.fetch(EsqlCursor.SQL_FETCH_FIRST, true, 0));
			assertEquals("ITEM-1", name.toString().trim());
			pg.rollback();
		} finally {
			pg.close();
		}
	}

	@Test
	void updatableCursorChangesAndDeletesCurrentRow() throws SQLException {
		PicX skip = new PicX(ws, 28, 3, null, null, "SKIP", false, false);
		skip.set("NUT");
		EsqlCursor c = new EsqlCursor("C8", SCROLL, this);
		// Marked updatable before open so that the current row can be changed and deleted.
		c.setUpdatable();
		c.setQuery("SELECT id, name, qty FROM item WHERE name <> ? ORDER BY id");
		c.setParam(skip, 0, 1, ind, null, null);
		// getQueryLog shows the statement followed by its parameter values after using, here the
		// value of SKIP.
		assertEquals("SELECT id, name, qty FROM item WHERE name <> ? ORDER BY id using['NUT']", c.getQueryLog());
		c.bindCol(name, 0, 2, null, null);
		assertTrue(c.open(con));
		// Without NUT the rows are BOLT, WASHER-LARGE-XL and SCREW, so NEXT gives BOLT with id 1.
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_NEXT, true, 0));
		name.set("BOLT-M8");
		// updateCol gives the column name NAME and position 2 for the new host value; updateRow
		// then writes it to the current row.
		c.updateCol(name, "NAME", 0, 2, null, null);
		c.updateRow();
		assertEquals(EsqlCursor.SQL_FETCH_OK, c.fetch(EsqlCursor.SQL_FETCH_LAST, true, 0));
		// Deletes SCREW, the last row fetched, which leaves three rows.
		c.deleteRow();
		c.close();
		assertEquals(1, count("id = 1 AND name = 'BOLT-M8'"));
		assertEquals(0, count("name = 'SCREW'"));
		assertEquals(3, count("TRUE"));
	}
}
