package com.veltera.rts.print;

/**
 * A spool printer of the local machine, as listed by SpoolPrinterList.
 */
public class LocalSpoolPrinter {
}
