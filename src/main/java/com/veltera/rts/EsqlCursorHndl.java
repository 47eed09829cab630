package com.veltera.rts;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cursor over a result set supplied from outside through setRs, with no query of its own.
 */
public class EsqlCursorHndl extends EsqlCursor{

    private ResultSet rs;
    private int curSqlType;
    
    public EsqlCursorHndl(int type, int sqlType, Object owner) {
        super(null, type, owner);
        curSqlType = sqlType;
    }
    
    public int fetch(int fetchType, boolean into, int row) throws SQLException {
        // The current rs is installed before every fetch, so replacing it switches the rows read
        // from the next fetch on.
        hstmt = rs;
        return super.fetch(fetchType, into, row);
    }
    
    /**
     * @return ResultSet
     */
    public ResultSet getRs() {
        return rs;
    }

    /**
     * Sets the rs.
     * @param rs The rs to set
     */
    public void setRs(ResultSet rs) {
        this.rs = rs;
    }

    /**
     * Returns the curSqlType.
     * @return int
     */
    public int getCurSqlType() {
        return curSqlType;
    }

}
