package com.veltera.rts;

import com.veltera.gui.ClientCall;
import com.veltera.io.CobolFile;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

public class FactoryData implements RuntimeErrorsNumbers, Serializable, PropertyChangeListener {

	// dati di gestione del thread corrente
	private ThreadDependingData ptdd = new ThreadDependingData();
	private Hashtable htdd;

	public Hashtable externVars = new Hashtable();
	public final LinkedList monitorList = new LinkedList();

	public Hashtable sharedMem = new Hashtable();
	public final Hashtable extFiles = new Hashtable();

	public String loaderDesc = "";
	public CallLoader loader;
	public ClientCall clientCall;
	public RemoteConnections remoteConns = new RemoteConnections();

	public boolean closeOnExit;

	public Hashtable recurCallList; // lista per stabilire
	// se e' stata gia'
	// fatta una CALL in ricorsione

	public boolean decimalPointIsComma;
	public char currencyChar;
	public Hashtable automatedActionTable = new Hashtable();
	public Logger log;
	public boolean traceLib;
	public ResourceBundle resource; // nazionalizzazione dei messaggi di
	// runtime
	public ResourceBundle systemResource; // nazionalizzazione dei messaggi di
	// sistema

	// variabili categoriali sulle quali agiscono le istruzioni SET ENVIRONMENT
	// e SET ARGUMENT
	public Factory xArgs = new Factory();
	public String[] gArgs; // argomenti passati da riga di comando e
	// controllati da SET ARGUMENT VALUE
	public String envName;
	public String envValue; // nome e valore correntemente associati dall'ultimo
	// SET ENVIRONMENT

	public FactoryData() {
		Config.addPropertyChangeListener(this);

		log = LoggerFactory.get(LoggerFactory.TR_C_STACK);
		traceLib = LoggerFactory.get(LoggerFactory.TR_LIB_STACK) != null;

		LoggerFactory.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String key = evt.getPropertyName();
		if (key.startsWith(Config.getPrefix() + "resource.")) {
			resource = null;
		} else if (key.equals(Config.getPrefix() + "tracelevel")) {
			log = LoggerFactory.get(LoggerFactory.TR_C_STACK);
			traceLib = LoggerFactory.get(LoggerFactory.TR_LIB_STACK) != null;
		} else if (key.equals(Config.getPrefix() + "remote.code_prefix")) {
			remoteConns.load();
		}
	}

	public RemoteConnections getRemoteConnections() {
		return remoteConns;
	}

	/**
	 * Every registered thread gets its own ThreadDependingData. Other threads keep sharing ptdd.
	 */
	public synchronized void addThreadDependingData(Thread t) {
		if (htdd == null)
			htdd = new Hashtable();
		htdd.put(t, new ThreadDependingData());
	}

	public synchronized void removeThreadDependingData(Thread t) {
		if (htdd != null) {
			if (htdd.remove(t) != null) {
				// Once the last thread is removed the map is dropped, so getTdd goes back to the
				// shared instance.
				if (htdd.isEmpty())
					htdd = null;
			}
		}
	}

	/**
	 * Reads htdd once without synchronizing; threads not registered get the shared ptdd.
	 */
	public ThreadDependingData getTdd() {
		final ThreadDependingData result;
		final Hashtable h = htdd;
		if (h == null) {
			result = ptdd;
		} else {
			result = (ThreadDependingData) h.get(Thread.currentThread());
			if (result == null)
				return ptdd;
		}
		return result;
	}

	@SneakyThrows
	public void closeExtFiles() {
		if (!extFiles.isEmpty()) {
			for (Enumeration enumeration = extFiles.elements(); enumeration.hasMoreElements(); ) {
				((CobolFile)enumeration.nextElement()).finalize();
			}
			extFiles.clear();
		}
	}
}
