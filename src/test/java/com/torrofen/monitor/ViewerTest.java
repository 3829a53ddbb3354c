/*
 * Checks the text viewer that shows the decoded block chosen in the tree, the Back and Forward
 * history of those choices, and Save, which writes the shown text to a chosen file. Opening a
 * file, even the same one again, clears the viewer and the history and disables Save.
 */
package com.torrofen.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The object viewer, its history and Save. */
class ViewerTest {

	@TempDir
	File m_dir;

	/**
	 * The frame's first text area is taken as the viewer.
	 */
	private static JTextArea viewer(JFrame frame) {
		return Gui.find(frame, JTextArea.class, t -> true);
	}

	@Test
	void choosingABlockShowsItAndOpeningAFileClearsIt() throws Exception {
		File sample = Gui.sample(m_dir);
		JFrame frame = Gui.start(sample.getPath());
		Gui.edt(Gui.button(frame, "TRANSACTIONS_NAME")::doClick);
		// Transaction 7's second block, 0xf6, which is an Account.
		Gui.select(Gui.tree(frame), 0, 1);
		assertEquals("Account\n  owner = 0x000000c6\n  balance = 1200", viewer(frame).getText());
		assertTrue(Gui.button(frame, "SAVE_NAME").isEnabled());
		Gui.choose(Gui.clickForDialog(Gui.menu(frame, "FILE_MENU_OPEN_LABEL")), sample);
		assertEquals("", viewer(frame).getText());
		assertFalse(Gui.button(frame, "SAVE_NAME").isEnabled());
	}

	@Test
	void historyStepsBackAndForth() throws Exception {
		JFrame frame = Gui.start(Gui.sample(m_dir).getPath());
		JTree tree = Gui.tree(frame);
		AbstractButton back = Gui.button(frame, "BACK_NAME");
		AbstractButton forward = Gui.button(frame, "FORWARD_NAME");
		// Selections (1,0) and (1,1) are Person's objects 0xc6 and 0xde, and (0,0) is Account's
		// 0xf6.
		Gui.select(tree, 1, 0);
		Gui.select(tree, 1, 1);
		Gui.select(tree, 0, 0);
		Gui.edt(back::doClick);
		// Two steps back reach the first entry, 0xc6, so Back turns off.
		Gui.edt(back::doClick);
		assertTrue(viewer(frame).getText().contains("Alice"));
		assertFalse(back.isEnabled());
		Gui.click(frame, "OPTION_MENU_DECODE_SYSTEM_LABEL");
		// The entry is decoded again in the mode now set, so 0xde shows at system level.
		Gui.edt(forward::doClick);
		assertTrue(viewer(frame).getText().startsWith("address 0x000000de"));
		// 0xf6 is still ahead.
		assertTrue(forward.isEnabled());
		// A new choice drops the entries ahead, so Forward turns off.
		Gui.select(tree, 1, 0);
		assertFalse(forward.isEnabled());
		Gui.edt(back::doClick);
		assertTrue(viewer(frame).getText().startsWith("address 0x000000de"));
		Gui.choose(Gui.clickForDialog(Gui.menu(frame, "FILE_MENU_OPEN_LABEL")), Gui.sample(m_dir));
		assertFalse(back.isEnabled() || forward.isEnabled());
	}

	@Test
	void saveWritesTheShownObjectToTheLog() throws Exception {
		JFrame frame = Gui.start(Gui.sample(m_dir).getPath());
		Gui.select(Gui.tree(frame), 1, 1);
		File log = new File(m_dir, "object.log");
		AbstractButton save = Gui.button(frame, "SAVE_NAME");
		Gui.choose(Gui.clickForDialog(save), log);
		// The file holds the model-level text with a trailing newline.
		assertEquals("Person\n  name = Bob\n  age = 36\n  spouse = 0x000000c6\n", Files.readString(log.toPath()));
		assertFalse(save.isEnabled());
	}
}
