package com.veltera.rts;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Static services of embedded SQL shared by EsqlCursor and EsqlPrepare: statement preparation,
 * binding of host variables and error raising. Host variables are kept in vectors indexed by
 * parameter or column number from 1; slot 0 and any gap are null.
 */
public class EsqlRuntime {

	/** A JDBC call escape, such as {call p(?)} or {? = call f(?)}. */
	private static final Pattern CALL_ESCAPE = Pattern.compile("^\\s*\\{\\s*(\\?\\s*=\\s*)?call\\b",
			Pattern.CASE_INSENSITIVE);

	/**
	 * The word boundary keeps names such as "updates" from matching; leading spaces are allowed.
	 */
	private static final Pattern DELETE_UPDATE = Pattern.compile("^\\s*(delete|update)\\b",
			Pattern.CASE_INSENSITIVE);

	private EsqlRuntime() {
	}

	/**
	 * Prepares a read-only statement.
	 */
	public static PreparedStatement getStatement(Connection con, String query, int type, int holdability)
			throws SQLException {
		// Not updatable, so the result set is CONCUR_READ_ONLY.
		return getStatement(con, query, type, holdability, false);
	}

	/**
	 * Prepares query with the result-set type, concurrency and holdability given; a call escape
	 * gives a CallableStatement. Holdability 0 (never set) keeps the connection's default.
	 */
	public static PreparedStatement getStatement(Connection con, String query, int type, int holdability,
			boolean updatable) throws SQLException {
		int concurrency = updatable ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
		// find() with the anchored pattern matches only at the start, after spaces; "\b" keeps
		// "callx" out.
		if (CALL_ESCAPE.matcher(query).find()) {
			// 0 is not a JDBC holdability, so the overload without it leaves the connection's
			// default.
			if (holdability == 0) {
				return con.prepareCall(query, type, concurrency);
			}
			return con.prepareCall(query, type, concurrency, holdability);
		}
		if (holdability == 0) {
			return con.prepareStatement(query, type, concurrency);
		}
		return con.prepareStatement(query, type, concurrency, holdability);
	}

	/**
	 * Tells whether the statement is a DELETE or an UPDATE.
	 */
	public static boolean isDeleteUpdate(String query) {
		return query != null && DELETE_UPDATE.matcher(query).find();
	}

	/**
	 * Binds every host variable of params to its position; on a CallableStatement the output ones
	 * are registered too, after binding, so that a cursor handle found while binding is known.
	 */
	public static void setParams(PreparedStatement st, Vector params) throws SQLException {
		// The trim type comes from .jdbc.kept_spaces, TRIM_LEAVE1 when that is not set.
		int trimType = Config.getProperty(".jdbc.kept_spaces", EsqlHostVar.TRIM_LEAVE1);
		// Starts at 1 since slot 0 is always null; null gaps are parameters with no host variable.
		for (int i = 1; i < params.size(); i++) {
			EsqlHostVar hv = (EsqlHostVar) params.get(i);
			if (hv == null) {
				continue;
			}
			hv.fromVar(i, st, trimType);
			// Registered after fromVar, as the class comment on setParams requires.
			if (st instanceof CallableStatement) {
				hv.regOutVar(i, (CallableStatement) st);
			}
		}
	}

	/**
	 * Copies the output parameters of an executed call back into their host variables.
	 */
	public static void fillHostVars(CallableStatement cs, Vector params) throws SQLException {
		for (int i = 1; i < params.size(); i++) {
			EsqlHostVar hv = (EsqlHostVar) params.get(i);
			if (hv != null) {
				hv.toVar(i, cs);
			}
		}
	}

	/**
	 * Tells whether any host variable got SQL NULL without an indicator to report it.
	 */
	public static boolean searchNullWithoutInd(Vector hostVars) {
		// Starts at 0 unlike the binders; slot 0 is null and the null check skips it.
		for (int i = 0; i < hostVars.size(); i++) {
			EsqlHostVar hv = (EsqlHostVar) hostVars.get(i);
			if (hv != null && hv.isResultNull()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Raises an embedded-SQL error as an SQLException carrying code as vendor code; text is
	 * appended to the message, e.g. code 3 and ": Fetch" give "Esql error 3: Fetch".
	 */
	public static void esqlError(int code, String text) throws SQLException {
		// text is appended as is, so the caller supplies any separator such as ": ".
		throw new SQLException("Esql error " + code + text, null, code);
	}
}
