/*
 * Drives the monitor window through Gui helpers to check command-line handling, the Preferences
 * dialog, options that survive a restart and opening a log file. Each test starts its own frame
 * with Gui.start. optionsAndLayoutLastBetweenRuns closes one frame and starts a second, so the
 * second can only show the changes if they were kept when the first closed. Menu items and buttons
 * are found by resource key, and expected texts come through Gui.rm, so they follow the resource
 * bundle.
 */
package com.torrofen.monitor;

import static org.junit.jupiter.api.Assertions.*;

import com.jgoodies.plaf.plastic.PlasticLookAndFeel;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, Preferences, options kept between runs, and the log file. */
class MonitorTest {

	@Test
	void startsWithItsTitleAndTheViewsDisabledOrExitsOnBadArguments() throws Exception {
		// -T takes the next argument as the window title.
		JFrame frame = Gui.start("-T", "Shared memory");
		assertEquals("Shared memory", frame.getTitle());
		for (String key : new String[] {"EXTENT_NAME", "TRANSACTIONS_NAME", "ALLOCATOR_NAME", "SAVE_NAME"})
			assertFalse(Gui.button(frame, key).isEnabled(), key);
		// With -d and no -T the title falls back to the CAPTION_LABEL resource.
		assertEquals(Gui.rm("CAPTION_LABEL"), Gui.start("-d").getTitle());

		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Standard error is captured so that the usage text printed for each bad command line can
		// be compared below.
		System.setErr(new PrintStream(err, true));
		// -T with no value after it, and two plain arguments, are both refused: main raises
		// Gui.Exit with status 1. Each refusal prints the usage once, so the captured text is that
		// line twice.
		assertEquals(1, assertThrows(Gui.Exit.class, () -> Monitor.main(new String[] {"-T"})).m_status);
		assertEquals(1, assertThrows(Gui.Exit.class, () -> Monitor.main(new String[] {"a", "b"})).m_status);
		assertEquals((Gui.rm("COMMAND_USAGE_MSG") + "\n").repeat(2), err.toString());
	}

	private static void choosePreferences(JFrame frame, int size, String theme) throws Exception {
		JDialog dialog = Gui.clickForDialog(Gui.menu(frame, "FILE_MENU_PREFS_LABEL"));
		assertEquals(Gui.rm("PREF_EDITOR_TITLE"), dialog.getTitle());
		Gui.edt(() -> {
			// The dialog's first spinner takes the size, and the combo box is picked as the one
			// whose model holds the theme name.
			Gui.find(dialog, JSpinner.class, s -> true).setValue(size);
			Gui.find(dialog, JComboBox.class, c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(theme) >= 0)
			    .setSelectedItem(theme);
		});
		// Pressing OK applies the choices; the test that calls this checks them straight after,
		// with no restart.
		Gui.answer(dialog, JOptionPane.OK_OPTION);
	}

	@Test
	void preferencesApplyTheMenuFontAndThemeAtOnce() throws Exception {
		JFrame frame = Gui.start();
		choosePreferences(frame, 17, "Sky Red");
		// Index 1 is the second menu of the bar and the next test checks the first, so the size
		// reaches more than one menu.
		assertEquals(17, frame.getJMenuBar().getMenu(1).getFont().getSize());
		assertEquals("Sky Red", PlasticLookAndFeel.getMyCurrentTheme().getName());
	}

	@Test
	void optionsAndLayoutLastBetweenRuns() throws Exception {
		// An options file that cannot be parsed must not stop start-up, and the assertions below
		// show that each of these options then starts unselected.
		Files.write(Path.of(System.getProperty("user.home"), "Monitor.osoption"), "unreadable".getBytes());
		JFrame frame = Gui.start();
		String[] changed = {"OPTION_MENU_SHOWTYPEIDS_LABEL", "OPTION_MENU_SHOWIDLOS_LABEL",
		    "OPTION_MENU_DECODE_SYSTEM_LABEL", "OPTION_MENU_SORT_BYTYPE_LABEL"};
		for (String key : changed) {
			assertFalse(Gui.menu(frame, key).isSelected(), key);
			Gui.click(frame, key);
		}
		// Cardinality is on at start, so this click turns it off, the opposite of the four clicks
		// above.
		Gui.click(frame, "OPTION_MENU_SHOWCARDINALITY_LABEL");
		Gui.edt(() -> Gui.find(frame, JSplitPane.class, s -> true).setDividerLocation(321));
		choosePreferences(frame, 15, "Sky Green");
		// The browser's size on screen is kept to compare with the preferred size the next run
		// restores.
		Dimension browser = Gui.find(frame, ObjectBrowser.class, b -> true).getSize();
		Gui.edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// Closing the window exits with status 0, as recorded in Gui.m_lastExit.
		assertEquals(0, Gui.m_lastExit);

		// The theme is reset to the default first, so the check at the end passes only if the
		// second start reads Sky Green back from the kept options.
		PlasticLookAndFeel.setMyCurrentTheme(PlasticLookAndFeel.createMyDefaultTheme());
		JFrame next = Gui.start();
		for (String key : changed)
			assertTrue(Gui.menu(next, key).isSelected(), key);
		assertFalse(Gui.menu(next, "OPTION_MENU_SHOWCARDINALITY_LABEL").isSelected());
		assertEquals(321, Gui.find(next, JSplitPane.class, s -> true).getDividerLocation());
		assertEquals(browser, Gui.find(next, ObjectBrowser.class, b -> true).getPreferredSize());
		assertEquals(15, next.getJMenuBar().getMenu(0).getFont().getSize());
		assertEquals("Sky Green", PlasticLookAndFeel.getMyCurrentTheme().getName());
	}

	@Test
	void logFileAsksBeforeOverwriting(@TempDir File dir) throws Exception {
		JFrame frame = Gui.start();
		JMenuItem closeLog = Gui.menu(frame, "FILE_MENU_CLOSE_LOG_LABEL");
		File log = new File(dir, "monitor.log");
		// Opening a path that does not exist yet creates the file and enables Close Log.
		Gui.choose(Gui.clickForDialog(Gui.menu(frame, "FILE_MENU_OPEN_LOG_LABEL")), log);
		assertTrue(log.exists() && closeLog.isEnabled());
		Gui.click(frame, "FILE_MENU_CLOSE_LOG_LABEL");
		assertFalse(closeLog.isEnabled());

		// The file now exists, so opening it again asks with WARNING_FILE_OVERWRITE, its {0}
		// filled with the path; Cancel must leave no log open.
		Gui.choose(Gui.clickForDialog(Gui.menu(frame, "FILE_MENU_OPEN_LOG_LABEL")), log);
		assertEquals(Gui.rm("WARNING_FILE_OVERWRITE").replace("{0}", log.getPath()),
		    Gui.answer(Gui.dialog(), JOptionPane.CANCEL_OPTION));
		assertFalse(closeLog.isEnabled());
	}
}
