/*
 * Checks how a shared memory file is opened, refused and decoded, both through the window and
 * directly through MemoryManager. Refusals are built by copying the sample file's bytes and
 * corrupting one field, so each DecodeException message can be matched exactly. A refused open
 * through MemoryManager leaves the previous file decodable, while through the window it disables
 * the views. The decoding tests switch the mode on a block that is already selected and compare
 * the viewer text at each level.
 */
package com.torrofen.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening and decoding a shared memory file written by the engine stand-in. */
class SharedMemoryTest {

	@TempDir
	File m_dir;

	private File write(byte[] data) throws Exception {
		// Every call writes the same name, so each case overwrites the one before.
		return Files.write(new File(m_dir, "written.ossm").toPath(), data).toFile();
	}

	@Test
	void opensFromTheCommandLineAndRefusesAFileThatIsNotOne() throws Exception {
		JFrame frame = Gui.start(Gui.sample(m_dir).getPath());
		assertTrue(Gui.button(frame, "EXTENT_NAME").isEnabled());
		// Eight bytes that do not begin with the expected magic.
		File bad = write("NOPE1234".getBytes());
		Gui.choose(Gui.clickForDialog(Gui.menu(frame, "FILE_MENU_OPEN_LABEL")), bad);
		// The error dialog fills ERROR_FILE_OPEN with the path and the ERROR_MAGIC reason.
		assertEquals(MessageFormat.format(Gui.rm("ERROR_FILE_OPEN"), bad.getPath(), Gui.rm("ERROR_MAGIC")),
		    Gui.answer(Gui.dialog(), JOptionPane.OK_OPTION));
		assertFalse(Gui.button(frame, "EXTENT_NAME").isEnabled());
	}

	private void assertRefused(MemoryManager mm, byte[] data, String reason) throws Exception {
		File file = write(data);
		assertEquals(reason, assertThrows(DecodeException.class, () -> mm.open(file)).getMessage());
	}

	@Test
	void openSaysWhyAFileIsRefusedAndKeepsThePreviousOne() throws Exception {
		MemoryManager mm = new MemoryManager();
		mm.open(Gui.sample(m_dir));
		byte[] good = Files.readAllBytes(Gui.sample(m_dir).toPath());
		// Cutting off the last three bytes leaves the final block short, which is reported as
		// ERROR_EOF.
		assertRefused(mm, Arrays.copyOf(good, good.length - 3), Gui.rm("ERROR_EOF"));
		byte[] bad = good.clone();
		// The first block starts at 0xc6 with its size as a four-byte int; 4 is under the 8-byte
		// minimum that the message names.
		ByteBuffer.wrap(bad).putInt(0xc6, 4);
		assertRefused(mm, bad, "the block at 0x000000c6 has size 4, under 8 or past the end of the file");
		// 0x79 = 121 is too large: 0xc6 + 121 = 0x13f, one byte past 0x13e, where the last block
		// (8 bytes at 0x136) ends.
		ByteBuffer.wrap(bad).putInt(0xc6, 0x79);
		assertRefused(mm, bad, "the block at 0x000000c6 has size 121, under 8 or past the end of the file");
		bad = good.clone();
		// A fresh copy restores the size; 0xca = 0xc6 + 4 is the type id field that follows the
		// size.
		ByteBuffer.wrap(bad).putInt(0xca, 99);
		assertRefused(mm, bad, "the block at 0x000000c6 has the unknown type id 99");
		assertTrue(assertThrows(DecodeException.class, () -> mm.open(new File(m_dir, "missing")))
		    .getMessage().startsWith("the file cannot be read"));
		// The sample file is still loaded after all the refusals.
		assertTrue(mm.decode(new Address(0xc6)).startsWith("Person"));
	}

	@Test
	void decodingLevelsDecodeTheShownObjectAgain() throws Exception {
		JFrame frame = Gui.start(Gui.sample(m_dir).getPath());
		Gui.select(Gui.tree(frame), 1, 0);
		JTextArea text = Gui.find(frame, JTextArea.class, t -> true);
		Gui.click(frame, "OPTION_MENU_DECODE_PRIMITIVE_LABEL");
		// Primitive shows the block's 24 bytes as hex, 16 per line, so the second line starts at
		// 0xc6 + 16 = 0xd6. The first two ints are the size 0x18 = 24 and the type id 1, matching
		// the system level below.
		assertEquals("0x000000c6: 00 00 00 18 00 00 00 01 00 05 41 6c 69 63 65 00\n"
		    + "0x000000d6: 00 00 22 00 00 00 de 00", text.getText());
		Gui.click(frame, "OPTION_MENU_DECODE_SYSTEM_LABEL");
		// The system level shows the header fields plus the transaction that locks the block.
		assertEquals("address 0x000000c6\nsize 24\ntype Person [1]\nlocked by 7", text.getText());
		Gui.click(frame, "OPTION_MENU_DECODE_MODEL_LABEL");
		assertEquals("Person\n  name = Alice\n  age = 34\n  spouse = 0x000000de", text.getText());
	}

	@Test
	void freeBlocksUnlockedBlocksAndNullReferencesAreNamed() throws Exception {
		MemoryManager mm = new MemoryManager();
		mm.open(Gui.sample(m_dir));
		// A block with type id 0 decodes as free, and a null reference decodes as none.
		assertEquals("free", mm.decode(new Address(0x106)));
		assertEquals("Proxy\n  target = none", mm.decode(new Address(0x126)));
		mm.setDecoding(MemoryManager.DecodingMode.SYSTEM);
		assertEquals("address 0x00000106\nsize 32\ntype free\nlocked by none", mm.decode(new Address(0x106)));
	}
}
