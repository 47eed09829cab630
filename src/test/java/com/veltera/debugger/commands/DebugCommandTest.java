/*
 * Round-trips debugger commands through Java serialization with copy(), then checks that each copy
 * keeps its numeric and string id, help texts and constructor arguments. The last asserts show
 * VarName splitting a qualified name with subscripts and rejecting incomplete or non-numeric ones.
 */
package com.veltera.debugger.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.veltera.debugger.VarName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class DebugCommandTest {

	/**
	 * Writes o to an in-memory object stream and reads it back as a new object; writeObject throws
	 * if anything reachable from o is not serializable.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T o) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bo)) {
			out.writeObject(o);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	@Test
	void commandsCarryTheirTextsAndArguments() throws Exception {
		// The no-argument constructor means clear all.
		ClearBreakpointCommand all = copy(new ClearBreakpointCommand());
		assertTrue(all.isClearAll());
		assertEquals(9, all.getId());
		assertEquals("clear", all.getStringId());
		assertEquals("clear.html", all.getHelpPage());
		assertTrue(all.getUsage().contains("clear -a (to clear all breakpoints)" + DebugCommand.eol));
		ClearBreakpointCommand par = copy(new ClearBreakpointCommand("INIT", "a.cbl", 1, "P", "/src/a.cbl"));
		assertFalse(par.isClearAll());
		assertEquals("INIT", par.getParagraph());
		// Built from a paragraph, the command reports line number 0.
		assertEquals(0, par.getLineNumber());
		assertEquals("/src/a.cbl", par.getPath());

		// The String constructor makes an environment unmonitor, with a null variable name.
		ClearMonitorCommand env = copy(new ClearMonitorCommand("veltera.trace"));
		assertEquals("unmonitor", env.getStringId());
		assertEquals("veltera.trace", env.getEnvName());
		assertNull(env.getVarName());
		assertTrue(env.getUsage().contains("unmonitor -env env-name" + DebugCommand.eol));
		ClearMonitorCommand prop = copy(new ClearMonitorCommand(new VarName("WIN-1"), "P", "title"));
		assertEquals("WIN-1", prop.getVarName().toString());
		assertEquals("title", prop.getPropertyName());

		// Set(2) carries a delay of 2, while Get() carries 1.0.
		AutoOnCommand ston = copy(AutoOnCommand.Set(2));
		assertTrue(ston.isSet());
		assertFalse(ston.isGet());
		assertEquals(2.0, ston.getDelay());
		assertEquals("ston", ston.getStringId());
		assertTrue(ston.isWholeWord());
		assertTrue(ston.getUsage().contains("or ston -set delay"));
		assertEquals(1.0, AutoOnCommand.Get().getDelay());

		// VarName splits the qualified name into the item WS-A and subscripts 2 and 3, with spaces
		// allowed around them.
		DisplayCommand disp = copy(new DisplayCommand(new VarName("WS-A OF GRP (2, 3)"), true));
		assertTrue(disp.displayAsHex());
		assertEquals("WS-A", disp.getVarName().getName());
		assertArrayEquals(new int[] {2, 3}, disp.getVarName().getSubscripts());
		assertEquals(" : display value of variable (-x display in base 16)", disp.getShortDescription());
		// With no variable given, display asks for the class version instead.
		assertTrue(copy(new DisplayCommand()).displayClassVersion());

		HelpCommand help = copy(new HelpCommand("break"));
		assertEquals("break", help.getCommand());
		assertEquals(20, help.getId());
		assertEquals("usage:" + DebugCommand.eol + "   help|? [command]", help.getUsage());

		Vector<DebugCommand> list = new Vector<>();
		list.add(new FindForwardsCommand("MOVE"));
		list.add(new AutoOffCommand());
		// The composite serializes along with its list, keeping the order and fields of the
		// commands in it.
		CompositeCommand comp = copy(new CompositeCommand(list));
		assertEquals(1000, comp.getId());
		assertEquals("MOVE", ((FindForwardsCommand) comp.getCommandList().get(0)).getText());
		assertEquals("stoff", ((DebugCommand) comp.getCommandList().get(1)).getStringId());

		// A dangling OF and a non-numeric subscript are both rejected when the name is built.
		assertThrows(Exception.class, () -> new VarName("WS-A OF"));
		assertThrows(Exception.class, () -> new VarName("WS-T(I)"));
	}
}
