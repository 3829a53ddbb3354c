/*
 * Runs the real Monitor.main inside the test JVM and works its Swing components. The static block
 * points user.home at a fresh directory under target so preferences start empty, turns a
 * System.exit called from Monitor code into an Exit exception that records the status, and keeps
 * Exit out of the uncaught-exception output. The finders locate buttons, menu items, trees and
 * dialogs by resource strings; actions run on the event thread through edt, while a click that
 * opens a modal dialog is queued so the test thread can poll for the dialog and answer it.
 */
package com.torrofen.monitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** Test helper: starts Monitor as its main does, in a home of its own, and works its components. */
class Gui {

	/** Thrown in place of a System.exit that Monitor calls. */
	static class Exit extends SecurityException {
		final int m_status;

		Exit(int status) {
			m_status = status;
		}
	}

	/**
	 * Volatile because the exit may happen on the event thread while a test thread reads it.
	 */
	static volatile Integer m_lastExit;

	static {
		try {
			File home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
			System.setProperty("user.home", home.getAbsolutePath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		System.setSecurityManager(new SecurityManager() {
			// Every other check passes, so only exits are intercepted.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				// Only exits with a Monitor class, nested ones included by the name prefix, on the
				// stack are blocked; any other exit proceeds.
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getClassName().startsWith(Monitor.class.getName())) {
						m_lastExit = status;
						throw new Exit(status);
					}
			}
		});
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof Exit)) e.printStackTrace();
		});
	}

	static JFrame start(String... args) throws Exception {
		// Hides the frames of earlier starts so the search below finds the new one.
		for (Window w : Window.getWindows())
			w.setVisible(false);
		Monitor.main(args);
		// Lets the window that Monitor.main queued become visible before the search.
		edt(() -> { });
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isVisible()) return (JFrame) w;
		throw new AssertionError("no window");
	}

	/** Runs on the event thread, then lets what it queued run too. */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// Three empty rounds let events queued by r, and by those events, run; longer chains may
		// still be pending on return.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}

	static String rm(String key) {
		// Loads the resources first so the lookup works before any start.
		Monitor.attachResources();
		return Monitor.getResourceManager().getString(key);
	}

	/** The sample shared memory file, written by the engine stand-in. */
	static File sample(File dir) throws Exception {
		File out = new File(dir, "sample.ossm");
		// A separate JVM runs the writer source file with the paths relative to the working
		// directory; a nonzero exit fails the test.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
		    "stubs/SharedMemoryWriter.java", "stubs/sample.txt", out.getPath()).inheritIO().start();
		if (p.waitFor() != 0) throw new AssertionError("stand-in failed");
		return out;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
			// Depth-first, parents before their children; the first match wins.
			T found = c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** A tool bar button by its action's name or its tool tip. */
	static AbstractButton button(Container root, String key) {
		String name = rm(key);
		// Matches by tool tip, as HistoryBrowser's buttons carry one, or by the action's name.
		return find(root, AbstractButton.class, b -> name.equals(b.getToolTipText())
		    || b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME)));
	}

	static JMenuItem menu(JFrame frame, String key) {
		return menu(frame.getJMenuBar(), rm(key));
	}

	private static JMenuItem menu(MenuElement e, String text) {
		if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
		for (MenuElement sub : e.getSubElements()) {
			JMenuItem found = menu(sub, text);
			if (found != null) return found;
		}
		return null;
	}

	static void click(JFrame frame, String key) throws Exception {
		edt(menu(frame, key)::doClick);
	}

	/** Clicks what opens a modal dialog, and returns the dialog. */
	static JDialog clickForDialog(AbstractButton item) throws Exception {
		// Queued rather than run through edt, since a modal dialog keeps the click from returning
		// until it closes.
		SwingUtilities.invokeLater(item::doClick);
		return dialog();
	}

	static JDialog dialog() throws Exception {
		// Up to 100 tries 50 ms apart, about five seconds.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		throw new AssertionError("no dialog");
	}

	/** Answers a JOptionPane dialog and returns its message. */
	static String answer(JDialog dialog, int value) throws Exception {
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		// The JOptionPane dialog closes on this value change, as a real answer would close it.
		edt(() -> pane.setValue(value));
		return String.valueOf(pane.getMessage());
	}

	static void choose(JDialog dialog, File file) throws Exception {
		JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	static JTree tree(JFrame frame) {
		return find(frame, JTree.class, t -> true);
	}

	private static TreePath path(JTree tree, int... indexes) {
		// The path starts at the root even where the tree hides it; each index picks a child one
		// level down.
		TreePath path = new TreePath(tree.getModel().getRoot());
		for (int i : indexes)
			path = path.pathByAddingChild(((TreeNode) path.getLastPathComponent()).getChildAt(i));
		return path;
	}

	/** The labels of a node's children; the root's when no path is given. */
	static List<String> labels(JTree tree, int... indexes) {
		TreeNode node = (TreeNode) path(tree, indexes).getLastPathComponent();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < node.getChildCount(); i++)
			labels.add(node.getChildAt(i).toString());
		return labels;
	}

	/** Chooses a node as a click would. */
	static void select(JTree tree, int... indexes) throws Exception {
		// Selection listeners fire as on a click, so ObjectBrowser navigates to a block node's
		// address.
		edt(() -> tree.setSelectionPath(path(tree, indexes)));
	}
}
