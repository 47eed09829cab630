/*
 * Represents one embedded-SQL cursor: a statement built from raw query text or from an
 * EsqlPrepare, its ResultSet, and host variables bound as input parameters and output columns.
 * Each cursor registers in UserHandles on construction, and is matches it by name and owner. open
 * needs exactly one of query and prep set; it executes the statement and keeps the result set.
 * fetch moves the cursor and copies the row into bound host variables, updateCol, updateRow and
 * deleteRow change the current row, and close releases the statements and the handle.
 */
package com.veltera.rts;

import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;
import com.veltera.types.PicNativeDouble;
import com.veltera.types.PicNativeFloat;
import com.veltera.types.PicX;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

public class EsqlCursor {
	public static final int SQL_FETCH_NEXT = 1;
	public static final int SQL_FETCH_FIRST = 2;
	public static final int SQL_FETCH_LAST = 3;
	public static final int SQL_FETCH_PRIOR = 4;
	public static final int SQL_FETCH_ABSOLUTE = 5;
	public static final int SQL_FETCH_RELATIVE = 6;

	public static final int SQL_FETCH_OK = 0;
	public static final int SQL_FETCH_TRUNC = 1;
	public static final int SQL_FETCH_NOTFOUND = -1;

	/**
	 * Trailing-blank modes for updateCol; for TRIM_ALL and TRIM_LEAVE1 the value is how many
	 * leading characters rtrim always keeps.
	 */
	public static final int TRIM_NONE = -1;
	public static final int TRIM_ALL = 0;
	public static final int TRIM_LEAVE1 = 1;
	
	String name;
	Object owner;

	private String query;
	private EsqlPrepare prep;
	/**
	 * Current result set; null until open yields one, and cleared by init.
	 */
	protected ResultSet hstmt;
	/**
	 * Both vectors are indexed by column number from 1; index 0 and unset columns hold null.
	 */
	private Vector params = new Vector();
	private Vector bindCols = new Vector();
	
	private boolean deleteUpdate;
	private boolean cursorOutEnd;
    private int rowCount;
    
	private int type;
	private int holdability;
	private boolean updt;
	private boolean nullResult = false ;

	/**
	 * Statement built from raw query text; kept only while its result set is in use.
	 */
	private PreparedStatement tmpStmt ;
	private SQLWarning warnings;

	/**
	 * Id from UserHandles; set to zero by close.
	 */
	int handle;

	/**
	 * Costruttore per cursore su nome
	 */
	public EsqlCursor(String name, int type, Object owner) {
		this.name = name;
		this.type = type;
		this.owner = owner;
		handle = UserHandles.ssetId (this);
		cursorOutEnd = false;
	}


	public int getHoldability() {
		return holdability;
	}


	public int getType() {
		return type;
	}

	public String getQuery() {
		if (prep != null) return prep.getQuery();
		else return query;
	}


	public boolean is(String n, Object own) {
		return own == owner && name.equals(n);
	}
	
	/**
	 * Resets per-open state and closes the previous result set and statement; runs at the start of
	 * every open and in close.
	 */
	private void init() throws SQLException {
		nullResult = false;
		cursorOutEnd = false;
		warnings = null;
		if (hstmt != null) {
			hstmt.close() ;
			hstmt = null ;
		}
		if (tmpStmt != null) {
			tmpStmt.close() ;
			tmpStmt = null ;
		}
	}

	public void close() throws SQLException {
		init();
		query = null;
		// elimina la sua entita'
		UserHandles.free (handle);
		handle = 0;
	}

	public boolean isCursorOutEnd() {
		return cursorOutEnd;
	}

	public boolean isDeleteUpdate() {
	    return deleteUpdate;
	}
	public int getRowCount() {
	    return rowCount;
	}

	public void setPrepare(EsqlPrepare prep) {
		// Only removing the prepare closes the current result set; setting a new one leaves it
		// until the next open.
		if (prep == null && hstmt != null) {
			try {hstmt.close();} catch (SQLException e) {
			}
			hstmt = null;
		}
		this.prep = prep;
		query = null;
		cursorOutEnd = false;
		deleteUpdate = prep != null && prep.isDeleteUpdate ();
	}

	/**
	 * Closes nothing; the previous result set is closed by init on the next open.
	 */
	public void setQuery(String query) {
		prep = null;
		deleteUpdate = EsqlRuntime.isDeleteUpdate (query);
		this.query = query;
	}

	void setType(int t) {
		type = t;
	}

	void setHoldability(int h) {
		holdability = h;
	}


	void setUpdatable() {
		updt = true;
	}


	/**
	 * Returns true when a result set is produced. With raw text it applies a nonzero
	 * .jdbc.fetch_size, binds params, and records the update count when execute yields no result
	 * set. A callable statement also copies its output values back into host variables.
	 */
	public boolean open(Connection con) throws SQLException {
		boolean result = false ;
		try {
			// Failures while closing the previous statement are ignored so the new open can
			// proceed.
			init();
		} catch (SQLException e) {
		}
		if (prep == null && query != null) {
			tmpStmt = EsqlRuntime.getStatement(con,query,type,holdability,updt);
			if (Config.getProperty(".jdbc.fetch_size", 0) != 0) {                                                  
				tmpStmt.setFetchSize (Config.getProperty (".jdbc.fetch_size", 0));                
			}                                                                                                          
			setParams(tmpStmt);
			rowCount = 0;
			hstmt = null;
			try {
				if (result = tmpStmt.execute()) {
					hstmt = tmpStmt.getResultSet() ;
				} else {
				    rowCount = tmpStmt.getUpdateCount ();
				}
				warnings = tmpStmt.getWarnings ();
				if (tmpStmt instanceof CallableStatement) {                                                
					EsqlRuntime.fillHostVars ((CallableStatement)tmpStmt, params);           
					nullResult = EsqlRuntime.searchNullWithoutInd (params);                        
				}                  
			} finally {
				// Without a result set the statement is closed at once; with one it stays open for
				// fetch until the next init.
				try {if (hstmt == null) {
					tmpStmt.close();
					tmpStmt=null;
				}} catch (SQLException e) {
				}
			}
		} else if (prep != null && query == null) {
			prep.setParams(this);
			hstmt = prep.exec(type, holdability, this);
			rowCount = prep.getRowCount ();
			result = hstmt != null;
		} else 
			EsqlRuntime.esqlError (3, ": Cursor open") ;
		return result;
	}

	/**
	 * Pads bindCols with nulls up to col so set works, e.g. size 1 and col 3 adds indices 1 to 3;
	 * binding a col again replaces it.
	 */
	public void bindCol(CobolVar hostVar, int type, int col, NumericVar ind, NumericVar len) throws SQLException {
		int bcSize = bindCols.size ();
		for (; bcSize<=col; bcSize++) {
			bindCols.add (null);
		}
		bindCols.set(col, new EsqlHostVar(hostVar,type,col,ind,len));
	}

	public void setParam (CobolVar hostVar, int type, int col, NumericVar ind, NumericVar len, String mode) throws SQLException { 
		int bcSize = params.size ();
		for (; bcSize<=col; bcSize++) {
			params.add (null);
		}
		params.set(col, new EsqlHostVar(hostVar,type,col,ind,len,mode));
	}
 
	private boolean fillHostVars() throws SQLException {
		boolean filled = false ;
		EsqlHostVar hv;
		// Stops at the first unbound column, so later columns are not filled; returns true if any
		// toVar returned true, which fetch reports as SQL_FETCH_TRUNC.
		for (int i=1, end=bindCols.size (); i<end && (hv = (EsqlHostVar)bindCols.get (i)) != null; i++) {
			filled |= hv.toVar (i, hstmt);
		}
		return filled ;
	}

	public void setParams(PreparedStatement st) throws SQLException {
		EsqlRuntime.setParams(st, params) ;
	}

	/**
	 * Any unknown fetchType, including SQL_FETCH_NEXT, moves to the next row; row is read only in
	 * absolute and relative modes. A failed move returns SQL_FETCH_NOTFOUND and sets cursorOutEnd.
	 */
	public int fetch(int fetchType, boolean into, int row) throws SQLException {
		if (hstmt == null) EsqlRuntime.esqlError (3, ": Fetch") ;
		int result ;
		warnings = null;
		switch (fetchType) {
		case SQL_FETCH_FIRST :
			result = hstmt.first() ? SQL_FETCH_OK : SQL_FETCH_NOTFOUND ;
			break ;
		case SQL_FETCH_LAST :
			result = hstmt.last() ? SQL_FETCH_OK : SQL_FETCH_NOTFOUND ;
			break ;
		case SQL_FETCH_PRIOR :
			result = hstmt.previous() ? SQL_FETCH_OK : SQL_FETCH_NOTFOUND ;
			break ;
		case SQL_FETCH_ABSOLUTE :
			result = hstmt.absolute(row) ? SQL_FETCH_OK : SQL_FETCH_NOTFOUND ;
			break ;
		case SQL_FETCH_RELATIVE :
			result = hstmt.relative(row) ? SQL_FETCH_OK : SQL_FETCH_NOTFOUND ;
			break ;
		default : result = hstmt.next() ? SQL_FETCH_OK : SQL_FETCH_NOTFOUND ;
		}
		warnings = hstmt.getWarnings ();
		if (result == SQL_FETCH_OK && into)
			result = fillHostVars() ? SQL_FETCH_TRUNC : SQL_FETCH_OK ;
		nullResult = EsqlRuntime.searchNullWithoutInd(bindCols) ;
		if (result == SQL_FETCH_NOTFOUND) cursorOutEnd = true ;
		return result ;
	}

	public int getHandle() {
		return handle;
	}
	

	public void updateCol(CobolVar hostVar, String name, int type, int col, NumericVar ind, NumericVar len) throws SQLException {
		// Mode comes from .jdbc.kept_spaces, default TRIM_LEAVE1; any value other than -1 or 0
		// behaves as TRIM_LEAVE1.
		int trimType  = Config.getProperty (".jdbc.kept_spaces", TRIM_LEAVE1);
		if (hostVar instanceof PicNativeFloat) {
			hstmt.updateFloat(name, ((PicNativeFloat)hostVar).tofloat());
		} else if (hostVar instanceof PicNativeDouble) {
			hstmt.updateDouble(name, ((PicNativeDouble)hostVar).todouble());
		} else if (hostVar instanceof ObjectVar) {
			Object obj = ((ObjectVar)hostVar).getId();
			if (obj != null) 
				if (obj instanceof byte [])
					hstmt.updateObject(name, (byte []) obj);
				else 
					hstmt.updateObject(name, obj);
			else 
				hstmt.updateNull(name);
		} else if (hostVar instanceof NumericVar) {
			hstmt.updateBigDecimal(name,((NumericVar)hostVar).num().bigDecimalValue());
		} else if (hostVar instanceof PicX && hostVar.isSqlBinary()) {
			InputStream bays = new ByteArrayInputStream(hostVar.getMemory(),
					hostVar.getOffset(), hostVar.length());
			hstmt.updateBinaryStream(name, bays, hostVar.length());
		} else {
			// Character values are trimmed per mode, then cut to len when len is shorter, e.g. "AB
			// " with TRIM_ALL and len 1 stores "A".
			switch (trimType) {
			case TRIM_NONE: 
				if (len != null && len.toint()<hostVar.toString().length()) {
					hstmt.updateString(name, hostVar.toString().substring(0,len.toint()));
				} else {
					hstmt.updateString(name, hostVar.toString());
				}
				break;
			case TRIM_ALL:    
				if (len != null && len.toint()<rtrim(hostVar,TRIM_ALL).length()) {
					hstmt.updateString(name,rtrim(hostVar,TRIM_ALL).substring(0,len.toint()));
				} else {
					hstmt.updateString(name,rtrim(hostVar,TRIM_ALL));
				}; break;
			default:          
				if (len != null && len.toint()<rtrim(hostVar,TRIM_LEAVE1).length()) {
					hstmt.updateString(name,rtrim(hostVar,TRIM_LEAVE1).substring(0,len.toint()));
				} else {
					hstmt.updateString(name,rtrim(hostVar,TRIM_LEAVE1));
				}; break;
			}
		}
	}

	/** Equivale a rtrim di SQL */
	private static String rtrim(CobolVar v, int charToLeave){
		char ca[] = v.toString().toCharArray();
		int i;
		for (i=ca.length-1; i>=charToLeave && ca[i] <= ' ';i--){
		}
		return new String(ca,0,i+1);
	}

	public void updateRow() throws SQLException {
		hstmt.updateRow();
	}
	
	public void updateNull(String name) throws SQLException {
	    hstmt.updateNull(name);
	}
	public void deleteRow() throws SQLException {
		hstmt.deleteRow();
	}
	
	public boolean hasNullResult() {
		return nullResult;
	}
	public SQLWarning getWarnings() {
		return warnings;
	}

	/**
	 * Lists parameter values from index 1, e.g. query Q with params 1 and 2 gives Q using['a',
	 * 'b']; unset indices show null.
	 */
	public String getQueryLog(){
		String quer = "";
		if(prep != null){
			quer = prep.getQuery();
		} else {
			quer = query;
		}
		if (params.size()>0) {
			quer+=" using[";
			for (int col = 1; col<params.size(); col++){
				if (col>1) {
					quer+=", ";
				}
				if (params.get(col)!=null) {
				quer+="'"+((EsqlHostVar)params.get(col)).getVar().toString()+"'";
				} else {
					quer += "null";
				}
			}
			quer+="]";
		}

		return quer;
	}
}
