package com.veltera.rts;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;
import com.veltera.types.PicNativeDouble;
import com.veltera.types.PicNativeFloat;
import com.veltera.types.PicX;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Class for managing host variables within ESQL statements
 * 
 */
public class EsqlHostVar {

	private final Logger log = LoggerFactory.get(LoggerFactory.TR_ESQL);

	/**
	 * The host variable is not recognizied. It will be treated as an alphanumeric
	 * variable.
	 */
	public final static int HVT_UNKNOWN = 0;

	/**
	 * The host variable is a null-terminated string in C.
	 */
	public final static int HVT_CSTRING = 1;

	/**
	 * The host variable is a short (16 bits) integer.
	 */
	public final static int HVT_SHORT = 2;

	/**
	 * The host variable is a long (32 bits) integer.
	 */
	public final static int HVT_LONG = 3;

	/**
	 * The host variable is a float.
	 */
	public final static int HVT_FLOAT = 4;

	/**
	 * The host variable is a double.
	 */
	public final static int HVT_DOUBLE = 5;

	/**
	 * The host variable is a CHAR BY_PODRE x(n);
	 */
	public final static int HVT_CHARNUM = 6;

	/**
	 * The host variable is an alphanumeric variable.
	 */
	public final static int HVT_COBALPHA = 7;

	/**
	 * The host variable is a packed-decimal variable.
	 */
	public final static int HVT_PACKED = 8;

	/**
	 * The host variable is a binary numeric variable.
	 */
	public final static int HVT_BINARY = 9;

	/**
	 * No host variables trimming
	 */
	public final static int TRIM_NONE = -1;
	/**
	 * Right trimming of host variables
	 */
	public final static int TRIM_ALL = 0;

	/**
	 * Right trimming of host variables, at least one character is left
	 */
	public final static int TRIM_LEAVE1 = 1;

	private final static int MODE_IO_NONE = -1;
	private final static int MODE_IO_IN = 1;
	private final static int MODE_IO_OUT = 2;
	private final static int MODE_IO_INOUT = 3;

	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat timeFormat;
	private static SimpleDateFormat timestampFormat;
	static {
		try {
			// If the property is unset or the pattern is invalid the format stays null, and values
			// of that type fall back to toString() when read into a character host variable.
			dateFormat = new SimpleDateFormat(Config.getProperty(".jdbc.dateformat", null));
		} catch (NullPointerException ex) {
			dateFormat = null;
		} catch (IllegalArgumentException ex) {
			dateFormat = null;
		}
		try {
			timeFormat = new SimpleDateFormat(Config.getProperty(".jdbc.timeformat", null));
		} catch (NullPointerException ex) {
			timeFormat = null;
		} catch (IllegalArgumentException ex) {
			timeFormat = null;
		}
		try {
			timestampFormat = new SimpleDateFormat(Config.getProperty(".jdbc.timestampformat", null));
		} catch (NullPointerException ex) {
			timestampFormat = null;
		} catch (IllegalArgumentException ex) {
			timestampFormat = null;
		}
	}

	private CobolVar hostVar;

	private int type;

	private int col;

	private short fSqlType;

	/**
	 * Gives one read interface over a ResultSet or a CallableStatement; exactly one of the two is
	 * non-null, and the CallableStatement is checked first.
	 */
	private static class ResultContainer {
		private final ResultSet rs;
		private final CallableStatement cs;

		ResultContainer(CallableStatement cs) {
			rs = null;
			this.cs = cs;
		}

		ResultContainer(ResultSet rs) {
			this.rs = rs;
			cs = null;
		}

		boolean wasNull() throws SQLException {
			return cs != null ? cs.wasNull() : rs.wasNull();
		}

		Object getObject(int col) throws SQLException {
			return cs != null ? cs.getObject(col) : rs.getObject(col);
		}

		float getFloat(int col) throws SQLException {
			return cs != null ? cs.getFloat(col) : rs.getFloat(col);
		}

		double getDouble(int col) throws SQLException {
			return cs != null ? cs.getDouble(col) : rs.getDouble(col);
		}

		Blob getBlob(int col) throws SQLException {
			return cs != null ? cs.getBlob(col) : rs.getBlob(col);
		}

		ResultSetMetaData getMetaData() throws SQLException {
			return cs != null ? cs.getMetaData() : rs.getMetaData();
		}

		byte[] getBytes(int col) throws SQLException {
			return cs != null ? cs.getBytes(col) : rs.getBytes(col);
		}

	}

	private boolean resultNull = false;

	private NumericVar esqlInd;

	private NumericVar esqlLen;

	private EsqlCursorHndl cursHndl;

	private int modeIO;

	/**
	 * Instantiates a new Esql host var
	 * 
	 * @param hostVar
	 *            the CobolVar to use as host variable
	 * @param type
	 *            the type of the host variable, mainly for C .so
	 * @param col
	 *            the column number in a query
	 * @param esqlInd
	 *            the host variable indicator
	 * @param esqlLen
	 *            the actual length of the content of host var
	 */
	public EsqlHostVar(CobolVar hostVar, int type, int col, NumericVar esqlInd, NumericVar esqlLen) {
		this(hostVar, type, col, esqlInd, esqlLen, null);
	}

	/**
	 * Instantiates a new Esql host var
	 * 
	 * @param hostVar
	 *            the CobolVar to use as host variable
	 * @param type
	 *            the type of the host variable, mainly for C .so
	 * @param col
	 *            the column number in a query
	 * @param esqlInd
	 *            the host variable indicator
	 * @param esqlLen
	 *            the actual length of the content of host var
	 * @param modeIO
	 *            the mode in output of an host var registered as parameter of IN/OUT escape sequences
	 */
	public EsqlHostVar(CobolVar hostVar, int type, int col, NumericVar esqlInd, NumericVar esqlLen, String modeIO) {
		this.hostVar = hostVar;

		this.type = type;
		this.col = col;
		this.type = type;
		this.esqlInd = esqlInd;
		this.esqlLen = esqlLen;

		if (modeIO == null) {
			this.modeIO = MODE_IO_NONE;
		} else if ("IN".equals(modeIO)) {
			this.modeIO = MODE_IO_IN;
		} else if ("OUT".equals(modeIO)) {
			this.modeIO = MODE_IO_OUT;
		} else {
			this.modeIO = MODE_IO_INOUT;
		}

		if (hostVar instanceof PicNativeFloat) {
			fSqlType = Types.REAL;
		} else if (hostVar instanceof PicNativeDouble) {
			fSqlType = Types.DOUBLE;
		} else if (hostVar instanceof ObjectVar) {
			fSqlType = Types.LONGVARBINARY;
		} else if (hostVar instanceof NumericVar) {
			fSqlType = Types.NUMERIC;
		} else {
			fSqlType = Types.CHAR;
		}
	}

	/**
	 * Reads column col into the host variable and sets the indicator: -1 when the database value
	 * is null, otherwise len. Returns true only when the text was longer than the host variable,
	 * e.g. a 12-character value into a 10-character field gives len 12 and true.
	 */
	private boolean toVar(int col, ResultContainer rs) throws SQLException {
		int len = 0;
		// Reset on every read so a null from an earlier row does not carry over.
		resultNull = false;
		if (hostVar instanceof PicNativeFloat) {
			((PicNativeFloat) hostVar).set(rs.getFloat(col));
			len = 0;
		} else if (hostVar instanceof PicNativeDouble) {
			((PicNativeDouble) hostVar).set(rs.getDouble(col));
			len = 0;
		} else if (hostVar instanceof ObjectVar) {
			Object obj;

			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd != null) {
				switch (rsmd.getColumnType(col)) {
				// BLOB columns are copied into a byte array of the full blob length; the int cast
				// limits this to blobs under 2 GB.
				case Types.BLOB:
					Blob blob = rs.getBlob(col);
					if (blob == null) {
						obj = null;
						break;
					}
					len = (int) blob.length();
					obj = blob.getBytes(1, len);
					break;
				default:
					obj = rs.getObject(col);
					break;
				}
			} else
				obj = null;

			if (obj != null) {
				// When a cursor handle was bound on input, a ResultSet returned by the procedure
				// goes to that cursor instead of the object variable; any other value clears the
				// cursor's result set.
				if (cursHndl != null) {
					if (obj instanceof ResultSet) {
						cursHndl.setRs((ResultSet) obj);
					} else {
						cursHndl.setRs(null);
					}
				} else {
					((ObjectVar) hostVar).setId(obj);
				}
				len = 0;
			} else {
				len = -1;
			}
		} else if (hostVar instanceof NumericVar) {
			Object obj;
			if ((obj = rs.getObject(col)) != null) {
				if (obj instanceof BigDecimal) {
					((NumericVar) hostVar).set((BigDecimal) obj);
				} else {
					((NumericVar) hostVar).set(obj.toString());
				}
				len = 0;
			} else {
				((NumericVar) hostVar).set(0);
				len = -1;
			}
		} else if (hostVar instanceof PicX && hostVar.isSqlBinary()) {
			hostVar.sqlSetBytes(rs.getBytes(col));
		} else {
			Object obj;
			if ((obj = rs.getObject(col)) != null) {
				String str;
				if (timeFormat != null && obj instanceof Time) {
					str = timeFormat.format(obj);
				} else if (timestampFormat != null && obj instanceof Timestamp) {
					str = timestampFormat.format(obj);
				} else if (dateFormat != null && obj instanceof Date) {
					str = dateFormat.format(obj);
				} else if (obj instanceof Clob) {
					str = ((Clob) obj).getSubString(1, (int) ((Clob) obj).length());
				} else {
					str = obj.toString();
				}
				if (esqlLen != null) {
					// esqlLen receives the full length of the fetched text, even when it is longer
					// than the host variable.
					esqlLen.set(str.length());
				}
				hostVar.set(str);
				if (str.length() > hostVar.getLength()) {
					len = str.length();
				} else {
					len = 0;
				}
			} else {
				hostVar.set("");
				len = -1;
			}
		}

		// wasNull() must follow the getter for this column, so this check comes after every read
		// above.
		if (esqlInd != null) {
			if (rs.wasNull()) {
				esqlInd.set(-1);
			} else {
				esqlInd.set(len);
			}
		} else if (rs.wasNull()) {
			resultNull = true;
		}

		return len > 0;
	}

	/**
	 * Moves data from a resultset to the host variable
	 * 
	 * @param col
	 *            the column number in the resultset
	 * @param rs
	 *            the resultset
	 * @return true if data length is greater than host var length
	 * 
	 * @throws SQLException
	 *             in case of a data retrieval error
	 */
	boolean toVar(int col, ResultSet rs) throws SQLException {
		return toVar(col, new ResultContainer(rs));
	}

	/**
	 * Moves data from a callable statement to the host variable
	 * 
	 * @param col
	 *            the column number in the resultset
	 * @param cs
	 *            the callable statement
	 * @return true if data length is greater than host var length
	 * 
	 * @throws SQLException
	 *             in case of a data retrieval error
	 */
	boolean toVar(int col, CallableStatement cs) throws SQLException {
		// Pure IN parameters of a call have no output value to read back.
		if (modeIO != MODE_IO_IN) {
			return toVar(col, new ResultContainer(cs));
		}
		return false;
	}

	/**
	 * Drops trailing characters at or below a space, control characters included, but never cuts
	 * below charToLeave characters; e.g. "AB   " gives "AB", and "   " with charToLeave 1 gives "
	 * ".
	 */
	private static String rtrim(CobolVar v, int charToLeave) {
		char[] ca = v.toString().toCharArray();
		int i = ca.length - 1;
		while (i >= charToLeave) {
			if (ca[i] > ' ') {
				break;
			}
			i--;
		}
		return new String(ca, 0, i + 1);
	}

	/**
	 * Set a host variable in an sql statement
	 * 
	 * @param col
	 *            the column number
	 * @param ps
	 *            the prepared statement
	 * @param trimType
	 *            TRIM_NONE , TRIM_ALL or TRIM_LEAVE1
	 */
	void fromVar(int col, PreparedStatement ps, int trimType) throws SQLException {
		// Pure OUT parameters are registered, not bound. A bind failure is logged and passed on,
		// so the statement does not run without this value.
		if (modeIO != MODE_IO_OUT) {
			try {
				_fromVar(col, ps, trimType);
			} catch (SQLException ex) {
				if (log != null) {
					log.info("EsqlHostVar: excepition setting parameter " + hostVar.getName() + ex);
				}
				throw ex;
			}
		}
	}

	private void _fromVar(int col, PreparedStatement ps, int trimType) throws SQLException {
		// A negative indicator binds SQL NULL with the type chosen in the constructor. esqlInd
		// must not be null here.
		if (esqlInd.integer() < 0) {
			ps.setNull(col, fSqlType);
		} else if (hostVar instanceof PicNativeFloat) {
			ps.setFloat(col, ((PicNativeFloat) hostVar).tofloat());
		} else if (hostVar instanceof PicNativeDouble) {
			ps.setDouble(col, ((PicNativeDouble) hostVar).todouble());
		} else if (hostVar instanceof ObjectVar) {
			Object obj = ((ObjectVar) hostVar).getId();
			if (obj != null) {
				if (obj instanceof EsqlCursorHndl) {
					// A cursor handle is not bound as a value; it is kept so that regOutVar and
					// toVar can route a returned result set to it.
					cursHndl = (EsqlCursorHndl) obj;
				} else if (obj instanceof byte[]) {
					ps.setObject(col, (byte[]) obj);
				} else {
					ps.setObject(col, obj);
				}
			} else {
				ps.setNull(col, fSqlType);
			}
		} else if (hostVar instanceof NumericVar) {
			ps.setBigDecimal(col, ((NumericVar) hostVar).num().bigDecimalValue());
		} else if (hostVar instanceof PicX && hostVar.isSqlBinary()) {
			InputStream bays = new ByteArrayInputStream(hostVar.getMemory(), hostVar.getOffset(), hostVar.length());
			ps.setBinaryStream(col, bays, hostVar.length());
		} else {
			// Character host variables used as procedure parameters are bound with setString; all
			// others go through setObject. In every branch, esqlLen, when shorter, truncates the
			// text after trimming.
			if (fSqlType == Types.CHAR && modeIO != MODE_IO_NONE) {
				switch (trimType) {
				case TRIM_NONE:
					if (esqlLen != null && esqlLen.toint() < hostVar.toString().length()) {
						ps.setString(col, hostVar.toString().substring(0, esqlLen.toint()));
					} else {
						ps.setString(col, hostVar.toString());
					}
					break;
				case TRIM_ALL:
					if (esqlLen != null && esqlLen.toint() < rtrim(hostVar, TRIM_ALL).length()) {
						ps.setString(col, rtrim(hostVar, TRIM_ALL).substring(0, esqlLen.toint()));
					} else {
						ps.setString(col, rtrim(hostVar, TRIM_ALL));
					}
					break;
				default:
					if (esqlLen != null && esqlLen.toint() < rtrim(hostVar, TRIM_LEAVE1).length()) {
						ps.setString(col, rtrim(hostVar, TRIM_LEAVE1).substring(0, esqlLen.toint()));
					} else {
						ps.setString(col, rtrim(hostVar, TRIM_LEAVE1));
					}
					break;
				}
			} else {
				switch (trimType) {
				case TRIM_NONE:
					if (esqlLen != null && esqlLen.toint() < hostVar.toString().length()) {
						ps.setObject(col, hostVar.toString().substring(0, esqlLen.toint()));
					} else {
						ps.setObject(col, hostVar.toString());
					}
					break;
				case TRIM_ALL:
					if (esqlLen != null && esqlLen.toint() < rtrim(hostVar, TRIM_ALL).length()) {
						ps.setObject(col, rtrim(hostVar, TRIM_ALL).substring(0, esqlLen.toint()));
					} else {
						ps.setObject(col, rtrim(hostVar, TRIM_ALL));
					}
					break;
				default:
					if (esqlLen != null && esqlLen.toint() < rtrim(hostVar, TRIM_LEAVE1).length()) {
						ps.setObject(col, rtrim(hostVar, TRIM_LEAVE1).substring(0, esqlLen.toint()));
					} else {
						ps.setObject(col, rtrim(hostVar, TRIM_LEAVE1));
					}
					break;
				}
			}
		}
	}

	/**
	 * Return the CobolVar that manages the host variable
	 * 
	 * @return The CobolVar that manages the host variable
	 */
	CobolVar getVar() {
		return hostVar;
	}

	/**
	 * Register the OUT/INOUT parameters into PROCEDURE/FUNCTION escape sequences
	 * 
	 * @param col
	 *            the column number
	 * @param ps
	 *            the callable statement
	 */
	void regOutVar(int col, CallableStatement ps) {
		if (cursHndl == null) {
			regOutVar(col, ps, fSqlType);
		} else {
			// A bound cursor handle supplies its own SQL type for the output registration.
			regOutVar(col, ps, cursHndl.getCurSqlType());
		}
	}

	/**
	 * Register the OUT/INOUT parameters into PROCEDURE/FUNCTION escape sequences
	 * 
	 * @param col
	 *            the column number
	 * @param ps
	 *            the callable statement
	 * @param type
	 *            the type of parameter
	 */
	void regOutVar(int col, CallableStatement ps, int type) {
		if (modeIO != MODE_IO_IN) {
			try {
				ps.registerOutParameter(col, type);
			} catch (SQLException ex) {
				// registration failed: the variable is treated as an IN parameter
				modeIO = MODE_IO_IN;
			}
		}
	}

	boolean isResultNull() {
		return resultNull;
	}

	/**
	 * Reset the class for use after a pool
	 * 
	 * @param hostVar
	 *            the CobolVar to use as host variable
	 * @param type
	 *            the type of the host variable
	 * @param col
	 *            the column number in a query
	 * @param esqlInd
	 *            the host variable indicator
	 * @param esqlLen
	 *            the actual length of the content of host var
	 * @param modeIO
	 *            the mode in output of an host var registered as parameter of IN/OUT escape sequences
	 */
	public void setHostVar(CobolVar hostVar, int type, int col, NumericVar esqlInd, NumericVar esqlLen, String modeIO) {
		this.hostVar = hostVar;

		this.type = type;
		this.col = col;
		this.type = type;
		this.esqlInd = esqlInd;
		this.esqlLen = esqlLen;
		this.cursHndl = null;

		if (modeIO == null) {
			this.modeIO = MODE_IO_NONE;
		} else if ("IN".equals(modeIO)) {
			this.modeIO = MODE_IO_IN;
		} else if ("OUT".equals(modeIO)) {
			this.modeIO = MODE_IO_OUT;
		} else {
			this.modeIO = MODE_IO_INOUT;
		}
		if (hostVar instanceof PicNativeFloat) {
			fSqlType = Types.REAL;
		} else if (hostVar instanceof PicNativeDouble) {
			fSqlType = Types.DOUBLE;
		} else if (hostVar instanceof ObjectVar) {
			fSqlType = Types.LONGVARBINARY;
		} else if (hostVar instanceof NumericVar) {
			fSqlType = Types.NUMERIC;
		} else {
			fSqlType = Types.CHAR;
		}
	}
}
