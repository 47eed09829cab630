/*
 * Tracks record locks and exclusive locks on files shared within the process, and can wrap each
 * file in a configured LockManager class. getFileUnique returns one FileUnique per canonical path
 * from the static map. A FileUnique maps each DynamicFile to its Records (owning thread, modes and
 * locked keys) and maps each locked key back to those Records, all under the FileUnique monitor.
 * tryLock either takes a key, reports its holder, or for type 3 waits until a release calls
 * notifyAll. getInfo and release(tid) walk every FileUnique to list or drop one thread's locks.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.KeyValue;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class LockManagerHandler {
	/**
	 * The locks held through one DynamicFile, with the thread and the open and lock modes captured
	 * when its first lock was taken.
	 */
	public static class Records {
	    public final int threadId;
	    public final DynamicFile file;
	    public final int openMode;
	    public final int lockMode;
	    /**
	     * KeyValue objects locked through this file; HashSet collapses duplicates by equals and
	     * hashCode.
	     */
	    private final HashSet recs = new HashSet();
	    
	    public Records(int tid, DynamicFile f, int oMode, int lMode) {
	    	file = f;
	    	openMode = oMode;
	    	lockMode = lMode;
	    	threadId = tid;
	    }
	}
	
	public static class FileUnique {
		private String name;
	    /**
	     * lock adds a key to both maps and each release removes it from both, so pkeys answers
	     * "who holds this key" without scanning files.
	     */
	    private volatile HashMap files = new HashMap(); //file,Records
	    private volatile HashMap pkeys = new HashMap(); //key,Records
	    private Records exclLock;
	    private int openedCnt;
	    
	    FileUnique(String name) {
	    	this.name = name;
	    }
	    
	    public synchronized Records getLockExcl() {
	    	return exclLock;
	    }
	    
	    /**
	     * Granted only when no exclusive lock exists and openedCnt is zero or less, so callers
	     * must keep the count with addOpened and removeOpened. Returns the new Records, or null
	     * when refused.
	     */
	    public synchronized Records tryLockExcl(int tid, DynamicFile f, int openMode, int lockMode) {
	    	if (exclLock == null && openedCnt <= 0)
	            return exclLock = new Records(tid, f, openMode, lockMode);
	        return null;
	    }
	    
	    /**
	     * Dropping the exclusive lock also drops every record lock held through f.
	     */
	    public synchronized boolean unlockExcl(DynamicFile f) {
	        if (exclLock != null) {
	            release(f);
	            exclLock = null;
	            return true;
	        }
	        return false;
	    }
	    
	    public synchronized void addOpened() {
	    	openedCnt++;
	    }
	    
	    public synchronized void removeOpened() {
	    	openedCnt--;
	    }
	    
	    /**
	     * The first lock taken through f creates its Records with this tid and these modes; later
	     * calls reuse it, so their tid and modes are not recorded.
	     */
	    public synchronized void lock(int tid, DynamicFile f, int openMode, int lockMode, KeyValue val, int type) {
	        Records recs;
	        if ((recs = (Records)files.get(f)) == null) {
	            recs = new Records(tid, f, openMode, lockMode);
	            files.put(f,recs);
	        }
	        recs.recs.add(val);
	        pkeys.put(val, recs);
	    }

	    /**
	     * notifyAll wakes threads waiting in tryLock so they can recheck the key.
	     */
	    public synchronized  void release(DynamicFile f, KeyValue val) {
	        Records recs;
	        if ((recs = (Records)files.get(f)) != null) {
	            recs.recs.remove(val);
	            pkeys.remove(val);
	            notifyAll();
	        }
	    }

	    /**
	     * Removes f's Records and unlinks all of its keys from pkeys before waking waiters.
	     */
	    public synchronized void release(DynamicFile f) {
	        Records recs;
	        if ((recs = (Records)files.remove(f)) != null) {
	            Iterator i = recs.recs.iterator();
	            while (i.hasNext()) {
	                KeyValue k = (KeyValue)i.next();
	                pkeys.remove(k);
	            }
	            notifyAll();
	        }
	    }
	    
	    public synchronized void release(int tid) {
	    	// A snapshot array is used because release(recs.file) removes entries from files
	    	// during the loop.
	    	Object[] fileArray = files.values().toArray();
	    	for (int i = fileArray.length - 1; i >= 0; i--) {
	    		if (fileArray[i] != null) {
	    			Records recs = (Records)fileArray[i];
	            	if (tid == recs.threadId) {
	            		release(recs.file);
	            	}
	    		}
	    	}
	    }
	    
	    /**
	     * Returns 0 when no one holds the key.
	     */
	    public synchronized int getLockTid(KeyValue val) {
	    	Records recs = (Records) pkeys.get(val);
		    if (recs != null) {
		    	return recs.threadId;
		    }
		    return 0;
	    }
	    
	    /**
	     * True only when a different file holds the key; a key held through f itself counts as
	     * free.
	     */
	    public synchronized boolean isLocked(KeyValue val, DynamicFile f) {
	        Records recs = (Records)pkeys.get(val);
	        if (recs == null)
	            return false;
	        return recs.file != f;
	    }
	    
	    /**
	     * Returns null when the key was taken or f already holds it, and otherwise the holder's
	     * Records. With type 3 the call blocks until no one holds the key and then takes it.
	     */
	    public synchronized Records tryLock(int tid, DynamicFile f, int openMode, int lockMode, KeyValue val, int type) {
	        Records result = (Records)pkeys.get(val);
	        if (result != null) {
	            if (result.file == f) {
	                result = null;
	            } else if (type == 3) { // wait for the lock to be released
	                try {
	                    do {
	                        // wait() gives up this monitor; the loop rechecks because notifyAll
	                        // fires on any release, not only for this key.
	                        wait();
	                    } while (pkeys.containsKey(val));
	                } catch (InterruptedException ex) {
	                    // interrupted while waiting: the lock is not taken and the owner is returned
	                    Thread.currentThread().interrupt();
	                    return result;
	                }
	                lock(tid, f, openMode, lockMode, val, type);
	                result = null;
	            }
	        } else
	            lock(tid, f, openMode, lockMode, val, type);
	        return result;
	    }
	    
	    public String toString() {
	    	return name;
	    }
	}
	
	/**
	 * One row per locked key, ordered by file name, then thread, open mode, lock mode and key.
	 */
	public static class Info implements Comparable {
		public final String fileName;
		public final int threadId;
		public final int openMode;
		public final int lockMode;
		public final KeyValue key;
		
		public Info(String name, int tid, int om, int lm, KeyValue k) {
			fileName = name;
			threadId = tid;
			openMode = om;
			lockMode = lm;
			key = k;
		}
		
		public int compareTo(Object c) {
			Info other = (Info)c;
			int result;
			if ((result = fileName.compareTo(other.fileName)) != 0)
				return result;
			if ((result = threadId - other.threadId) != 0)
				return result;
			if ((result = openMode - other.openMode) != 0)
				return result;
			if ((result = lockMode - other.lockMode) != 0)
				return result;
			return key.compareTo(other.key);
		}
		
		public boolean equals(Object c) {
			if (c instanceof Info)
				return compareTo(c) == 0;
			return false;
		}
		
		/**
		 * Equal Infos share name, thread, open mode and key, so this OR gives them equal hashes.
		 */
		public int hashCode() {
			return fileName.hashCode() | threadId | openMode | key.hashCode();
		}
		
		public String toString() {
			return "[" + fileName + "," + threadId + "," + openMode 
					   + "," + lockMode + "," + key + "]";
		}
	}
	
	/**
	 * Canonical path to FileUnique, shared by every handler and guarded by the class monitor in
	 * getFileUnique, release and getInfo.
	 */
	public static final HashMap files = new HashMap();
	public final Class theLockManager;
    final LinkedList openFiles = new LinkedList();

    public static LockManagerHandler get() {
        // One handler per VelteraSystem context, created on first use.
        LockManagerHandler result = (LockManagerHandler)VelteraSystem.get(LockManagerHandler.class);
        if (result == null)
            VelteraSystem.set(LockManagerHandler.class, result = new LockManagerHandler());
        return result;
    }
    private LockManagerHandler() {
        // The ".file.lock_manager" property is read only when VelteraSystem.isAS() is true; a
        // class that does not implement LockManager makes construction fail with
        // VelteraRuntimeException.
        if (VelteraSystem.isAS()) {
            String lm = Config.getProperty(".file.lock_manager", null);
            if (lm != null) {
	        	try {
	                theLockManager = Class.forName(lm);
	                if (! LockManager.class.isAssignableFrom(theLockManager))
	                    throw new InstantiationException(lm + "!=" + LockManager.class);
	            } catch (Exception ex) {
	                throw new VelteraRuntimeException(ex);
	        	}
	        } else
	            theLockManager = null;
        } else
            theLockManager = null;
    }
    /**
     * With a lock manager class, each call creates a new instance, initialises it with theFile and
     * returns it in place of the file; otherwise theFile comes back unchanged.
     */
    public DynamicFile get(DynamicFile theFile) {
        if (theLockManager != null) {
            try {
                LockManager lm = (LockManager)theLockManager.newInstance();
                lm.init(theFile);
                return lm;
            } catch (IllegalAccessException ex) {
                throw new VelteraRuntimeException(ex);
            } catch (InstantiationException ex) {
                throw new VelteraRuntimeException(ex);
        	}
        } else
            return theFile;
    }
    public static synchronized FileUnique getFileUnique(String name, boolean fullFilename) {
    	// The canonical path lets different spellings of one file share a FileUnique; if it cannot
    	// be computed, only the base name is used as the id.
    	File uId = fullFilename ? new File(BaseFile.expandFileName(name)) : new File(name);
    	String id;
        try {
            id = uId.getCanonicalPath();
        } catch (IOException ex) {
            id = uId.getName();
        }
        FileUnique result = (FileUnique)files.get(id);
        if (result == null) {
            // The name is stored as passed, and getInfo compares against this stored name.
            result = new FileUnique(name);
            files.put(id, result);
        }
        return result;
    }
    
    /**
     * Drops every record lock that thread tid holds, across all files.
     */
    public static synchronized void release(int tid) {
    	Iterator i = files.values().iterator();
    	while (i.hasNext()) {
    		FileUnique fu = (FileUnique)i.next();
    		fu.release(tid);
    	}
    }
    
    /**
     * A null file matches every file and a tid of 0 or less matches every thread; the rows are
     * sorted with Info.compareTo.
     */
    public static synchronized Vector getInfo(String file, int tid) {
    	Vector result = new Vector();
    	Iterator i = files.values().iterator();
    	while (i.hasNext()) {
    		FileUnique fu = (FileUnique)i.next();
    		// Holding fu's monitor keeps its maps from changing while they are iterated.
    		synchronized (fu) {
    			if (file == null || file.equals(fu.name)) {
    				Iterator j = fu.files.values().iterator();
    				while (j.hasNext()) {
					    Records recs = (Records)j.next();
    					if (tid <= 0 || tid == recs.threadId) {
    						Iterator k = recs.recs.iterator();
    						while (k.hasNext()) {
                                KeyValue kv = (KeyValue)k.next();
    							result.addElement(new
                                    Info(
                                         fu.name, 
                                         recs.threadId, 
                                         recs.openMode, 
                                         recs.lockMode, 
                                         kv ));
    						}
    					}
    				}
    			}
    		}
    	}
    	Collections.sort(result);
    	return result;
    }
}
