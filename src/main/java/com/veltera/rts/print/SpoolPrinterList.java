/*
 * Every method here has a constant or empty body. get and each printer lookup, creation or removal
 * return null, isServerSide returns false, and the setters ignore their arguments, so a caller of
 * get receives null rather than an instance.
 */
package com.veltera.rts.print;

import com.veltera.gui.Events;

import java.io.IOException;

public class SpoolPrinterList
{

	public static SpoolPrinterList get()
	{
		return null;
	}


	public boolean isServerSide()
	{
		return false;
	}


	public void setServerSide(boolean serverSide)
	{
	}


	public void setCurrentSpoolPrinter(LocalSpoolPrinter sp) throws IOException
	{
	}


	public LocalSpoolPrinter getCurrentSpoolPrinter() throws IOException
	{
		return null;
	}


	public LocalSpoolPrinter newSpoolPrinter() throws IOException
	{
		return null;
	}


	public LocalSpoolPrinter newSpoolPrinter(boolean preview, boolean direct, boolean pdf, String fileName, boolean binary) throws IOException
	{
		return null;
	}


	public LocalSpoolPrinter newSpoolPrinter(boolean preview, boolean direct, boolean pdf, String fileName, boolean binary, Events events) throws IOException
	{
		return null;
	}


	public LocalSpoolPrinter getSpoolPrinter(int id)
	{
		return null;
	}


	public LocalSpoolPrinter removeSpoolPrinter(int id) throws IOException
	{
		return null;
	}

}
