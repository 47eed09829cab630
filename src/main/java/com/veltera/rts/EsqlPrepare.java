package com.veltera.rts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EsqlPrepare {

	private String name;

	private boolean deleteUpdate;

	private PreparedStatement hstmt;

	private int rowCount;

	private Connection con;

	private int type;

	private int holdability;

	private String query;

	/**
	 * Instantiates a new Esql prepare
	 * 
	 * @param name
	 *            the prepare name
	 * @param type
	 *            the statement type
	 * @param holdabilit
	 *            the holdability
	 */
	public EsqlPrepare(String name, int type, int holdabilit) {
		this.name = name;
		this.type = type;
		holdability = holdabilit;
	}

	/**
	 * Sets the query
	 * 
	 * @param co
	 *            the connection
	 * @param quer
	 *            the query
	 * @throws SQLException
	 *             thrown when an error occurs
	 */
	public void setQuery(Connection co, String quer) throws SQLException {
		query = quer;
		con = co;
		// Decided once per query; exec uses it to skip the fetch-size setting for DELETE and
		// UPDATE.
		deleteUpdate = EsqlRuntime.isDeleteUpdate(query);
		if (hstmt != null) {
			try {
				// The old statement is closed first, and a close failure is ignored so a new
				// statement is still prepared.
				hstmt.close();
			} catch (SQLException sqle) {
			}
		}
		hstmt = EsqlRuntime.getStatement(con, query, type, holdability);
	}

	/**
	 * Exec the query
	 * 
	 * @param typ
	 *            the statement type
	 * @param holdabilit
	 *            the holdability
	 * @param ec
	 *            the ec
	 * @return the result set
	 * @throws SQLException
	 *             the SQL exception
	 */
	public ResultSet exec(int typ, int holdabilit, EsqlCursor ec) throws SQLException {
		// A change of type or holdability prepares a new statement, and the parameters are bound
		// again through ec. The old statement is closed first.
		if (type != typ || holdability != holdabilit) {
			type = typ;
			holdability = holdabilit;
			if (hstmt != null) {
				try {
					hstmt.close();
				} catch (SQLException sqle) {
				}
			}
			hstmt = EsqlRuntime.getStatement(con, query, type, holdability);
			ec.setParams(hstmt);
		}
		rowCount = 0;
		if (hstmt != null) {
			if (!deleteUpdate && Config.getProperty(".jdbc.fetch_size", 0) != 0) {
				hstmt.setFetchSize(Config.getProperty(".jdbc.fetch_size", 0));
			}
			// rowCount is the update count only for statements that give no result set; otherwise
			// it stays 0.
			if (hstmt.execute()) {
				rowCount = 0;
				return hstmt.getResultSet();
			} else {
				rowCount = hstmt.getUpdateCount();
			}
		} else {
			// A null statement is reported as an error, and the method returns null.
			EsqlRuntime.esqlError(7, "/Syntax error");
		}
		return null;
	}

	/**
	 * Sets the params
	 * 
	 * @param ec
	 *            the ec
	 * @throws SQLException
	 *             the SQL exception
	 */
	void setParams(EsqlCursor ec) throws SQLException {
		ec.setParams(hstmt);
	}

	/**
	 * Close prepare
	 * 
	 * @throws SQLException
	 *             the SQL exception
	 */
	public void close() throws SQLException {
		if (hstmt != null) {
			hstmt.close();
		}
	}

	/**
	 * Is a delete or update statement
	 * 
	 * @return true if it is delete or update statement
	 */
	public boolean isDeleteUpdate() {
		return deleteUpdate;
	}

	/**
	 * Gets the row count
	 * 
	 * @return the row count
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Gets the query
	 * 
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Gets the name
	 * 
	 * @return the name of the prepare
	 */
	public String getName() {
		return name;
	}

}
