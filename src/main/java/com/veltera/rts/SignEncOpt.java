package com.veltera.rts;

/**
 * Sign encoding options
*/
public interface SignEncOpt {
    /**
     * Each constant is a distinct code for one way of encoding the sign of a numeric field.
     */
    public final static int DCA = 0; // cobopt_dc ASCII
    public final static int DCI = 1; // cobopt_dc Ignore
    public final static int DCM = 2; // cobopt_dc MicroFocus
    public final static int DCB = 3; // cobopt_dc IBM
    public final static int DCR = 4; // cobopt_dc IBM Uvz signed overpunches
}
