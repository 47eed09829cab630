/*
 * Checks that File keeps a current directory in its VelteraSystem entry: chdir moves it, relative
 * names resolve against it, and absolute names are left alone. Clearing the File entry before and
 * after each test keeps directory changes from leaking into other tests.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTest {
	@TempDir
	Path tmp;

	@AfterEach
	void restore() {
		VelteraSystem.set(File.class, null);
	}

	@Test
	void chdirMovesTheDirectoryRelativeNamesResolveAgainst() throws Exception {
		VelteraSystem.set(File.class, null);
		String start = File.getcwd();
		// Before any chdir, the form of getcwd that takes a separator returns an empty string.
		assertEquals("", File.getcwd("/"));
		// The real path is used so expected strings match even when the temp directory is reached
		// through a link.
		Path dir = tmp.toRealPath();
		Files.createDirectory(dir.resolve("sub"));
		assertTrue(File.chdir(dir.toString()));
		assertTrue(File.chdir("sub"));
		assertEquals(dir.resolve("sub").toString(), File.getcwd());
		assertEquals(dir.resolve("sub") + "/", File.getcwd("/"));
		assertEquals(dir.resolve("sub/a.dat").toFile(), File.get("a.dat"));
		assertEquals(new java.io.File("/etc/x"), File.get("/etc/x"));
		// A missing directory gives false and leaves the current directory as it was.
		assertFalse(File.chdir("missing"));
		assertEquals(dir.resolve("sub").toString(), File.getcwd());
		// ".." is resolved to the parent instead of being kept as sub/..
		assertTrue(File.chdir(".."));
		assertEquals(dir.toString(), File.getcwd());
		assertNotEquals(start, File.getcwd());
	}
}
