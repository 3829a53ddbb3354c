/*
 * Opens the sample file, switches the browser tree to one view with its toolbar button and
 * compares node labels, while menu options change what the extent view lists and how it sorts.
 * Options are toggles clicked in sequence, so each assertion depends on every click before it.
 */
package com.torrofen.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Extent, Transaction and Allocator views of the sample file. */
class ObjectBrowserTest {

	@TempDir
	File m_dir;

	private JTree view(JFrame frame, String key) throws Exception {
		Gui.edt(Gui.button(frame, key)::doClick);
		return Gui.tree(frame);
	}

	@Test
	void extentViewFollowsTheOptions() throws Exception {
		JFrame frame = Gui.start(Gui.sample(m_dir).getPath());
		JTree tree = view(frame, "EXTENT_NAME");
		// By default only types with allocated objects are listed, each with its count in
		// brackets; Archive has none and is hidden.
		assertEquals(List.of("Account (1)", "Person (2)"), Gui.labels(tree));
		// The children of the second node, Person, are the addresses of its two objects.
		assertEquals(List.of("0x000000c6", "0x000000de"), Gui.labels(tree, 1));
		Gui.click(frame, "OPTION_MENU_SHOWUNALLOCATED_LABEL");
		assertEquals(List.of("Account (1)", "Archive (0)", "Person (2)"), Gui.labels(tree));
		// These two options together bring in Handle and Proxy, and type ids appear in square
		// brackets.
		Gui.click(frame, "OPTION_MENU_SHOWIDLOS_LABEL");
		Gui.click(frame, "OPTION_MENU_SHOWGEND_LABEL");
		Gui.click(frame, "OPTION_MENU_SHOWTYPEIDS_LABEL");
		assertEquals(List.of("Account [2] (1)", "Archive [5] (0)", "Handle [4] (1)", "Person [1] (2)",
		    "Proxy [3] (1)"), Gui.labels(tree));
		Gui.click(frame, "OPTION_MENU_SHOWCARDINALITY_LABEL");
		Gui.click(frame, "OPTION_MENU_SORT_BYTYPE_LABEL");
		// With counts hidden and sorting by type id, the order runs from 1 to 5.
		assertEquals(List.of("Person [1]", "Account [2]", "Proxy [3]", "Handle [4]", "Archive [5]"),
		    Gui.labels(tree));
		Gui.click(frame, "OPTION_MENU_SHOWTYPEIDS_LABEL");
		Gui.click(frame, "OPTION_MENU_SORT_BYCARDINALITY_DESCENDING_LABEL");
		// Descending by count: Person with 2, then the three types with 1 in name order, then
		// Archive with 0.
		assertEquals(List.of("Person", "Account", "Handle", "Proxy", "Archive"), Gui.labels(tree));
		Gui.click(frame, "OPTION_MENU_SORT_BYCARDINALITY_ASCENDING_LABEL");
		// Ascending swaps Person and Archive, but the ties keep their name order rather than
		// reversing.
		assertEquals(List.of("Archive", "Account", "Handle", "Proxy", "Person"), Gui.labels(tree));
	}

	@Test
	void transactionViewShowsTheBlocksEachLocks() throws Exception {
		JTree tree = view(Gui.start(Gui.sample(m_dir).getPath()), "TRANSACTIONS_NAME");
		// Transaction 7 locks the blocks at 0xc6 and 0xf6, and transaction 9 locks the one at
		// 0xde.
		assertEquals(List.of("Transaction 7", "Transaction 9"), Gui.labels(tree));
		assertEquals(List.of("0x000000c6", "0x000000f6"), Gui.labels(tree, 0));
		assertEquals(List.of("0x000000de"), Gui.labels(tree, 1));
	}

	@Test
	void allocatorViewShowsEveryBlockInAddressOrder() throws Exception {
		JTree tree = view(Gui.start(Gui.sample(m_dir).getPath()), "ALLOCATOR_NAME");
		// Each address is the one before plus its size: 0xc6 + 24 = 0xde, + 24 = 0xf6, + 16 =
		// 0x106, + 32 = 0x126, + 16 = 0x136. The free block is listed in line with the objects and
		// leaves no gaps.
		assertEquals(List.of("0x000000c6  24 bytes  Person", "0x000000de  24 bytes  Person",
		    "0x000000f6  16 bytes  Account", "0x00000106  32 bytes  free", "0x00000126  16 bytes  Proxy",
		    "0x00000136  8 bytes  Handle"), Gui.labels(tree));
	}
}
