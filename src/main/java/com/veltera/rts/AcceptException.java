/*
 * Unchecked exception carrying an integer key status; the shared go instance carries status zero.
 */
package com.veltera.rts;

public class AcceptException extends RuntimeException{
    public static final AcceptException go = new AcceptException( 0 );
    private int keyStatus;

    public AcceptException (int ks){
	keyStatus = ks;
    }

    public int getKeyStatus(){
	return keyStatus;
    }
}
