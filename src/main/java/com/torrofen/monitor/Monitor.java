/*
 * Builds and runs a Swing window that opens a file through MemoryManager and shows it in an object
 * browser on the left and a multiplexed object viewer on the right, split by a JSplitPane. main
 * parses the command line, loads the resource bundle and constructs the single Monitor. The
 * constructor reads stored preferences, builds the File and Options menus and both tool bars,
 * installs the Plastic look and feel, shows the frame, and then queues the opening of any file
 * named on the command line. Navigation goes through navigateTo, which records the current
 * Address, notifies registered NavigationListeners and enables Save. View settings chosen in the
 * menus are kept in fields and written back to the system options by savePreferences when the
 * window closes or Close is chosen.
 */
package com.torrofen.monitor;

import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticTheme;
import com.torrofen.monitor.MemoryManager.DecodingMode;
import com.torrofen.uipref.OSPrefManager;
import com.torrofen.uipref.OSWindowRectangle;
import com.torrofen.utils.LocalOSFileBrowser;
import com.torrofen.utils.OSFileChooser;
import com.torrofen.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.EventListenerList;

/**
 * Central controller for the window: the constructor stores itself in the static m_monitor, and it
 * listens to the global options for menu font and theme changes.
 */
public class Monitor implements PropertyChangeListener {

	/**
	 * Key under which loadPreferences asks OSPrefManager for the user-level MonitorGlobalOptions.
	 */
	static final String PREF_GLOBAL_OPTIONNAME =
	                 "com.torrofen.monitor.MonitorGlobalOptions";


	private static final String _RESOURCE_BUNDLE_NAME = "com.torrofen.monitor.properties.Monitor";
	/**
	 * Name of the preference stream that loadPreferences reads and savePreferences writes.
	 */
	private static final String _PREF_FILENAME = "Monitor.osoption";
	/**
	 * Keys under which the bounds of the two panes are stored; on load only their size is used.
	 */
	private static final String _MULTIPLEXVIEWER_NAME = "multiplexviewer";
	private static final String _OBJECTBROWSER_NAME = "objectbrowser";
	private static final String _PREF_SYSTEM_OPTIONNAME = "com.torrofen.monitor.MonitorSystemOptions";

	// Fields

	private static Monitor m_monitor;

	private JFrame m_frame;
	private JMenuBar m_menuBar;
	private ObjectBrowser m_objectBrowser;
	private MultiplexViewer m_multiplexViewer;

	private AbstractAction m_save;
	private JButton m_allocView;
	private JButton m_extentView;
	private JButton m_transView;
	/**
	 * Static and filled by attachResources, which main calls before the constructor runs; nearly
	 * every label, icon and message below is read from it.
	 */
	private static ResourceManager m_rm;
	private MemoryManager m_memoryManager;

	/**
	 * Non-null only while a log file is open; closeLogFile nulls it and printObject checks it
	 * before writing.
	 */
	private PrintWriter m_printWriter;
	private JMenuItem m_logCloseItem;

	/**
	 * Nesting depth of busy(true) calls; m_saveCursor holds the cursor that was in place before
	 * the first one.
	 */
	private int m_cursorRefCount;
	private Cursor m_saveCursor;

	private MonitorGlobalOptions m_globalOpt;
	private MonitorSystemOptions m_systemOpt;

	private JSplitPane m_splitPane;
	private EventListenerList m_listenerList;
	/**
	 * Last address passed to navigateTo, possibly null; the decoding menu navigates to it again so
	 * listeners redraw with the new decoding.
	 */
	private Address m_currentAddress;
	private File m_logFile;
	/**
	 * Last file chosen or given on the command line; the open dialog starts at its path.
	 */
	private File m_shmemFile;

	/**
	 * These view settings mirror the system options: loadPreferences fills them, the Options menu
	 * handlers change them, and savePreferences writes them back.
	 */
	private SortByValue m_sortByValue;
	private boolean m_showCardinality;
	private boolean m_showTypeIds;
	private boolean m_showGeneratedTypes;
	private boolean m_showIDLosTypes;
	private boolean m_showUnallocatedTypes;
	private DecodingMode m_decodingLevel;

	// Constructors

	private Monitor(File ossmPath, String frameTitle) {

		// Assigned first because busy() routes through this static reference rather than through
		// this.
		m_monitor = this;

		m_memoryManager = new MemoryManager();
		m_listenerList = new EventListenerList();

		//
		// Replace every Font in the look-and-feel defaults with a
		// plain 12 point font.
		//
		Font defFont = new Font(null, Font.PLAIN, 12);
		UIDefaults uid = UIManager.getLookAndFeelDefaults();
		Enumeration e = uid.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			if (uid.get(key) instanceof Font) {
				uid.put(key, defFont);
			}
		}
		// Must run before the menus are built, since the check boxes and radio items take their
		// initial state from the fields it fills.
		loadPreferences();
		m_objectBrowser = new ObjectBrowser(this);
		m_multiplexViewer = new MultiplexViewer(this);

		// A title given with -T replaces the caption from the bundle.
		if (frameTitle != null) {
			m_frame = new JFrame(frameTitle);
		}else {
			m_frame = new JFrame(m_rm.getString("CAPTION_LABEL"));
		}


		//
		// Alloc/Extent/Trans view
		//
		m_splitPane = new JSplitPane();
		// The left pane later holds the object browser with its view tool bar, and the right pane
		// holds the viewer with its tool bar.
		m_frame.getContentPane().add(m_splitPane, BorderLayout.CENTER);

		JPanel leftPane = new JPanel(new BorderLayout());
		JPanel rightPane = new JPanel(new BorderLayout());
		m_splitPane.setLeftComponent(leftPane);
		m_splitPane.setRightComponent(rightPane);

		//
		// Frame icon
		//
		m_frame.setIconImage(m_rm.getIcon("CAPTION_ICON").getImage());

		//
		// Close handler
		//
		m_frame.addWindowListener(new WindowAdapter() {
			// Closing only disposes the window; saving preferences and exiting happen in
			// windowClosed, after the window has actually closed.
			public void windowClosing(WindowEvent e) {
				e.getWindow().dispose();
			}

			public void windowClosed(WindowEvent e) {
				savePreferences();
				System.exit(0);
			}
		});

		//
		// Menu bar
		//
		m_menuBar = new JMenuBar();
		m_frame.setJMenuBar(m_menuBar);

		//
		// File Menu
		//
		JMenu menu = new JMenu(m_rm.getString("FILE_MENU_LABEL"));
		m_menuBar.add(menu);
		JMenuItem item = new JMenuItem(m_rm.getString("FILE_MENU_OPEN_LABEL"));
		menu.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OSFileChooser f =
				    new OSFileChooser(new LocalOSFileBrowser());
				// The dialog starts at the previous file's absolute path, or at an empty string
				// when nothing has been opened yet.
				if (f.showOpenDialog(m_frame, m_shmemFile == null ? "" : m_shmemFile.getAbsolutePath())
				    == OSFileChooser.ApproveOption) {
					// Views are disabled before the attempt and re-enabled only on success, so a
					// failed open leaves them disabled. m_shmemFile is updated even when the open
					// fails, so the next dialog starts at that path.
					setViewsActive(false);
					m_shmemFile = new File(f.getFullPath());
					try {
						m_memoryManager.open(m_shmemFile);
						setViewsActive(true);
					} catch (DecodeException de) {
						// The bundle's ERROR_FILE_OPEN pattern is filled by MessageFormat with the
						// file path as argument 0 and the exception message as argument 1.
						Object[] messageArguments =
						{m_shmemFile.getPath(), de.getMessage()};
						String msg =
						    m_rm.getString("ERROR_FILE_OPEN");
						JOptionPane.showMessageDialog(
						    m_frame,
						    MessageFormat.format(
						        msg, messageArguments),
						    m_rm.getString(
						        "ERROR_CAPTION_LABEL"),
						    JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		item = new JMenuItem(m_rm.getString("FILE_MENU_PREFS_LABEL"));
		menu.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Edits made in this option window reach this class through propertyChange, which
				// is registered on the global options further down.
				OSPrefManager.getDefault().showOptionWindow(m_frame,
				    m_rm.getString("PREF_EDITOR_TITLE"),false);
			}
		});

		menu.addSeparator();

		item = new JMenuItem(m_rm.getString("FILE_MENU_OPEN_LOG_LABEL"));
		menu.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openLogFile();
			}
		});

		// Kept in a field so that openLogFile and closeLogFile can toggle it; it starts disabled
		// because no log is open.
		m_logCloseItem = new JMenuItem(m_rm.getString("FILE_MENU_CLOSE_LOG_LABEL"));
		menu.add(m_logCloseItem);
		m_logCloseItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeLogFile();
			}
		});
		m_logCloseItem.setEnabled(false);

		menu.addSeparator();

		item = new JMenuItem(m_rm.getString("FILE_MENU_CLOSE_LABEL"));
		menu.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saves preferences itself because it exits directly, without going through the
				// window listener.
				savePreferences();
				System.exit(0);
			}
		});

		//
		// Options Menu
		//
		JMenu prefMenu = new JMenu(m_rm.getString("OPTION_MENU_LABEL"));
		m_menuBar.add(prefMenu);

		//
		// Show Unallocated
		//
		JCheckBoxMenuItem unalloItem = new JCheckBoxMenuItem(m_rm.getString("OPTION_MENU_SHOWUNALLOCATED_LABEL"),
		 m_showUnallocatedTypes);
		// Each check box follows the same pattern: it starts from the loaded field, updates that
		// field when toggled and pushes the value to the browser. The call after each listener
		// pushes the loaded value once, so the browser matches the menu at startup.
		prefMenu.add(unalloItem);
		unalloItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			  m_showUnallocatedTypes = item.isSelected();
			  m_objectBrowser.setShowUnallocatedTypes(m_showUnallocatedTypes);
			}
		});
		m_objectBrowser.setShowUnallocatedTypes(m_showUnallocatedTypes);

		//
		// Show IDLos
		//
		JCheckBoxMenuItem idlosItem = new JCheckBoxMenuItem(m_rm.getString("OPTION_MENU_SHOWIDLOS_LABEL"),
		 m_showIDLosTypes);
		prefMenu.add(idlosItem);
		idlosItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			  m_showIDLosTypes = item.isSelected();
			  m_objectBrowser.setShowIDLosTypes(m_showIDLosTypes);
			}
		});
		m_objectBrowser.setShowIDLosTypes(m_showIDLosTypes);

		//
		// Show Generated
		//
		JCheckBoxMenuItem generatedItem = new JCheckBoxMenuItem(m_rm.getString("OPTION_MENU_SHOWGEND_LABEL"),
		 m_showGeneratedTypes);
		prefMenu.add(generatedItem);
		generatedItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			  m_showGeneratedTypes = item.isSelected();
			  m_objectBrowser.setShowGeneratedTypes(m_showGeneratedTypes);
			}
		});
		m_objectBrowser.setShowGeneratedTypes(m_showGeneratedTypes);

		//
		// Show Type Ids
		//
		JCheckBoxMenuItem typeIdsItem = new JCheckBoxMenuItem(m_rm.getString("OPTION_MENU_SHOWTYPEIDS_LABEL"),
		 m_showTypeIds);
		prefMenu.add(typeIdsItem);
		typeIdsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			  m_showTypeIds = item.isSelected();
			  m_objectBrowser.setShowTypeIds(m_showTypeIds);
			}
		});
		m_objectBrowser.setShowTypeIds(m_showTypeIds);

		//
		// Show Cardinality
		//
		JCheckBoxMenuItem cardinalityItem = new JCheckBoxMenuItem(m_rm.getString("OPTION_MENU_SHOWCARDINALITY_LABEL"),
		 m_showCardinality);
		prefMenu.add(cardinalityItem);
		cardinalityItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			  m_showCardinality = item.isSelected();
			  m_objectBrowser.setShowCardinality(m_showCardinality);
			}
		});
		m_objectBrowser.setShowCardinality(m_showCardinality);

		//
		// Decoding Levels Submenu
		//
		JMenu decodingMenu = new JMenu(m_rm.getString("OPTION_MENU_DECODING_LABEL"));
		prefMenu.add(decodingMenu);

		// The group makes the decoding items mutually exclusive; the item equal to the loaded
		// m_decodingLevel starts selected, and if none matches, none is selected.
		ButtonGroup decodingGroup = new ButtonGroup();
		JRadioButtonMenuItem btnPrimitive = new JRadioButtonMenuItem(m_rm.getString("OPTION_MENU_DECODE_PRIMITIVE_LABEL"),
		    (m_decodingLevel == DecodingMode.PRIMITIVE));
		decodingMenu.add(btnPrimitive);
		decodingGroup.add(btnPrimitive);
		btnPrimitive.addActionListener(new ActionListener() {
			// Navigating again to the current address makes every listener redisplay with the new
			// decoding; when the address is null, this fires a null navigation and Save stays
			// disabled.
			public void actionPerformed(ActionEvent e) {
				m_decodingLevel = DecodingMode.PRIMITIVE;
				m_memoryManager.setDecoding(m_decodingLevel);
				navigateTo(m_currentAddress);
			}
		});

		JRadioButtonMenuItem btnSystem = new JRadioButtonMenuItem(m_rm.getString("OPTION_MENU_DECODE_SYSTEM_LABEL"),
		    (m_decodingLevel == DecodingMode.SYSTEM));
		decodingMenu.add(btnSystem);
		decodingGroup.add(btnSystem);
		btnSystem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_decodingLevel = DecodingMode.SYSTEM;
				m_memoryManager.setDecoding(m_decodingLevel);
				navigateTo(m_currentAddress);
			}
		});

		JRadioButtonMenuItem btnModel = new JRadioButtonMenuItem(m_rm.getString("OPTION_MENU_DECODE_MODEL_LABEL"),
		    (m_decodingLevel == DecodingMode.MODEL));
		decodingMenu.add(btnModel);
		decodingGroup.add(btnModel);
		btnModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_decodingLevel = DecodingMode.MODEL;
				m_memoryManager.setDecoding(m_decodingLevel);
				navigateTo(m_currentAddress);
			}
		});
		// Applies the loaded decoding level to the memory manager before any file is opened.
		m_memoryManager.setDecoding(m_decodingLevel);

		//
		// Sort By Submenu
		//
		JMenu sortByMenu = new JMenu(m_rm.getString("OPTION_MENU_SORT_LABEL"));
		ButtonGroup sortByGroup = new ButtonGroup();
		prefMenu.add(sortByMenu);

		// The sort items follow the decoding pattern: one group, with the item matching the loaded
		// m_sortByValue preselected, and each handler storing its value and passing it to the
		// browser.
		boolean isCardAscSel = (m_sortByValue ==
		                     SortByValue.CARDINALITY_ASCENDING);
		JRadioButtonMenuItem cardAscSortItem =
		  new JRadioButtonMenuItem(m_rm.getString(
		      "OPTION_MENU_SORT_BYCARDINALITY_ASCENDING_LABEL"), isCardAscSel);
		sortByMenu.add(cardAscSortItem);
		sortByGroup.add(cardAscSortItem);
		cardAscSortItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_sortByValue = SortByValue.CARDINALITY_ASCENDING;
				m_objectBrowser.setSortByValue(m_sortByValue);
			}
		});
		boolean isCardDescSel = (m_sortByValue ==
		                     SortByValue.CARDINALITY_DESCENDING);

		JRadioButtonMenuItem cardDescSortItem =
		  new JRadioButtonMenuItem(m_rm.getString(
		      "OPTION_MENU_SORT_BYCARDINALITY_DESCENDING_LABEL"),
		      isCardDescSel);
		sortByMenu.add(cardDescSortItem);
		sortByGroup.add(cardDescSortItem);
		cardDescSortItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_sortByValue = SortByValue.CARDINALITY_DESCENDING;
				m_objectBrowser.setSortByValue(m_sortByValue);
			}
		});

		boolean isNameSel = (m_sortByValue == SortByValue.NAME);
		JRadioButtonMenuItem nameSortItem = new JRadioButtonMenuItem(m_rm.getString(
		    "OPTION_MENU_SORT_BYNAME_LABEL"), isNameSel);
		sortByMenu.add(nameSortItem);
		sortByGroup.add(nameSortItem);
		nameSortItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_sortByValue = SortByValue.NAME;
				m_objectBrowser.setSortByValue(m_sortByValue);
			}
		});

		boolean isTypeSel = (m_sortByValue == SortByValue.TYPE_IDENTIFIER);
		JRadioButtonMenuItem typeSortItem = new JRadioButtonMenuItem(m_rm.getString(
		    "OPTION_MENU_SORT_BYTYPE_LABEL"), isTypeSel);
		sortByMenu.add(typeSortItem);
		sortByGroup.add(typeSortItem);
		typeSortItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_sortByValue = SortByValue.TYPE_IDENTIFIER;
				m_objectBrowser.setSortByValue(m_sortByValue);
			}
		});

		// Apply the stored sort order.
		m_objectBrowser.setSortByValue(m_sortByValue);

		//
		// Tool Bar
		//
		leftPane.add(m_objectBrowser, BorderLayout.CENTER);
		// Neither tool bar can be dragged out, and both have zero margins so their buttons sit
		// flush with the pane.
		JToolBar viewToolBar = new OSToolBar(SwingConstants.HORIZONTAL);
		viewToolBar.setFloatable(false);
		viewToolBar.setMargin(new Insets(0, 0, 0, 0));
		leftPane.add(viewToolBar, BorderLayout.NORTH);

		//
		// Extent
		//
		m_extentView = viewToolBar.add(new AbstractAction(m_rm.getString("EXTENT_NAME"),
		    m_rm.getIcon("EXTENT_ICON")) {
			private static final long serialVersionUID = 1L;

			// Each view button wraps setView in busy(true) and busy(false), so the wait cursor
			// shows while the browser switches view.
			public void actionPerformed(ActionEvent e) {
				busy(true);
				m_objectBrowser.setView(ObjectBrowser.ViewExtent);
				busy(false);
			}
		});

		//
		// Transaction
		//
		m_transView = viewToolBar.add(new AbstractAction(m_rm.getString("TRANSACTIONS_NAME"),
		    m_rm.getIcon("TRANSACTIONS_ICON")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				busy(true);
				m_objectBrowser.setView(ObjectBrowser.ViewTransaction);
				busy(false);
			}
		});

		//
		// Allocator
		//
		m_allocView = viewToolBar.add(new AbstractAction(m_rm.getString("ALLOCATOR_NAME"),
		    m_rm.getIcon("ALLOCATOR_ICON")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				busy(true);
				m_objectBrowser.setView(ObjectBrowser.ViewAllocator);
				busy(false);
			}
		});
		// Centers every Swing child on both axes so that buttons of different sizes line up in the
		// tool bar.
		for (Component c : viewToolBar.getComponents())
			if (c instanceof JComponent) {
				((JComponent) c).setAlignmentX(Component.CENTER_ALIGNMENT);
				((JComponent) c).setAlignmentY(Component.CENTER_ALIGNMENT);
			}

		// Object Viewer
		rightPane.add(m_multiplexViewer, BorderLayout.CENTER);
		JToolBar multiplexToolBar = new OSToolBar(SwingConstants.HORIZONTAL);
		multiplexToolBar.setFloatable(false);
		multiplexToolBar.setMargin(new Insets(0, 0, 0, 0));
		rightPane.add(multiplexToolBar, BorderLayout.NORTH);

		// History
		final HistoryBrowser history = new HistoryBrowser(this);
		// The history browser comes first in the viewer tool bar and is followed by separators and
		// Save.
		multiplexToolBar.add(history);
		multiplexToolBar.add(new JToolBar.Separator(new Dimension(5, 16)));

		// Separator
		multiplexToolBar.add(
		    new JToolBar.Separator(new Dimension(5, 16)));

		// Save
		m_save = new AbstractAction(m_rm.getString("SAVE_NAME"), m_rm.getIcon("SAVE_ICON")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				printObject();
			}
		};
		// Save starts disabled; navigateTo enables it for a non-null address, and printObject
		// disables it again after writing.
		m_save.setEnabled(false);
		multiplexToolBar.add(m_save);
		// A "SharedMemory" property change resets navigation to null, which clears the current
		// address and disables Save; other property names are ignored.
		m_memoryManager.addPropertyChangeListener(
		        new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pke) {
				String prop = pke.getPropertyName();
				if (prop.equals("SharedMemory"))
					navigateTo(null);
			}
		});
		for (Component c : multiplexToolBar.getComponents())
			if (c instanceof JComponent) {
				((JComponent) c).setAlignmentX(Component.CENTER_ALIGNMENT);
				((JComponent) c).setAlignmentY(Component.CENTER_ALIGNMENT);
			}

		// Lets propertyChange react when the menu font or Plastic theme is changed in the option
		// window.
		m_globalOpt.addPropertyChangeListener(this);

		// The stored divider position is applied only when one exists; otherwise the split pane
		// keeps its default.
		Integer val = m_systemOpt.getSplitterPos();
		if (val != null) m_splitPane.setDividerLocation(val.intValue());

		OSPrefManager pm = OSPrefManager.getDefault();
		OSWindowRectangle orec = pm.getRectangle(_OBJECTBROWSER_NAME);
		// Only the stored size is used, as a preferred size: 250x300 for the browser and 450x300
		// for the viewer when nothing is stored. pack() then sizes the frame from these.
		Dimension dim = (orec == null ? new Dimension(250, 300) : orec.getSize());
		m_objectBrowser.setPreferredSize(dim);

		orec =  pm.getRectangle(_MULTIPLEXVIEWER_NAME);
		dim = (orec == null ? new Dimension(450, 300) : orec.getSize());
		m_multiplexViewer.setPreferredSize(dim);

		// Installed before pack() so the frame is sized with Plastic's metrics. The stored theme
		// and menu font are applied here; a null theme keeps the current Plastic theme.
		setLookAndFeel(m_globalOpt.getPlasticTheme());
		// Applies the stored menu font to the whole menu tree before packing.
		setMenuElementsFont(m_menuBar, m_globalOpt.getMenuFont());
		m_frame.pack();
		m_frame.setVisible(true);
		// The view buttons stay disabled until a file opens successfully.
		setViewsActive(false);

		// m_shmemFile is set so the open dialog starts at this path. The open is queued with
		// invokeLater so it runs on the event dispatch thread after the frame is shown, and
		// busy(false) in finally restores the cursor whether the open succeeds or fails.
		if (ossmPath != null) {
			m_shmemFile = ossmPath;
			Runnable openShmem = new Runnable() {
				public void run() {
					try {
					    busy(true);
					    m_memoryManager.open(ossmPath);
					    setViewsActive(true);
				    } catch (DecodeException e) {
						Object[] args = {ossmPath.getPath(),
						                 e.getMessage()};
						String msg = m_rm.getString("ERROR_FILE_OPEN");
						JOptionPane.showMessageDialog(m_frame,
							MessageFormat.format(msg,args),
							m_rm.getString("ERROR_CAPTION_LABEL"),
						 	JOptionPane.ERROR_MESSAGE);
				    } finally {
					    busy(false);
				    }
				}
			};

			try {
				SwingUtilities.invokeLater(openShmem);
			} catch (Exception ex) {
				// Do nothing.
			}
		}
	}


	/**
	 * Toggles only the three view buttons together; the menus and Save are not affected.
	 */
	private void setViewsActive(boolean state) {
		m_allocView.setEnabled(state);
		m_extentView.setEnabled(state);
		m_transView.setEnabled(state);
	}

	/*
	 * This method uses a simple reference counter to determine when it
	 * has to set and reset the wait cursor.
	 */
	private void setWaitCursor(boolean flag) {
		// Trace: at count 0, busy(true) saves the cursor, sets the wait cursor and makes the count
		// 1; a nested busy(true) makes it 2; busy(false) brings it to 1 with no visible change; a
		// second busy(false) brings it to 0 and restores the saved cursor. busy(false) at count 0
		// returns at once.
		if (m_cursorRefCount == 0) {
			if (flag == false) return;
			// Set the wait cursor by saving the cursor on the frame
			// and invoking the predefined wait cursor on the frame.
			m_saveCursor = m_frame.getCursor();
			m_frame.setCursor(Cursor.getPredefinedCursor(
				Cursor.WAIT_CURSOR));
		}
		if (flag == false) {
			m_cursorRefCount--;
		} else {
			m_cursorRefCount++;
		}
		if (m_cursorRefCount == 0) {
			// Reset the wait cursor by reinstating the cursor that was
			// on the frame before the first time busy(true) was called.
			m_frame.setCursor(m_saveCursor);
		}
	}

	/**
	 * Cancelling the dialog returns before anything changes, so any open log stays open.
	 */
	private void openLogFile() {
		OSFileChooser f = new OSFileChooser(new LocalOSFileBrowser());
		if (f.showSaveDialog(m_frame, m_logFile == null ? "" : m_logFile.getAbsolutePath())
		    != OSFileChooser.ApproveOption) {
			return;
		}

		// m_logFile is replaced before the overwrite question, so declining still makes the next
		// dialog start at this path.
		m_logFile = new File(f.getFullPath());
		if (m_logFile.exists()) {
			// Ask permission to overwrite.
			Object[] msgArgs = {m_logFile.getPath()};
			String msg = m_rm.getString("WARNING_FILE_OVERWRITE");
			if (JOptionPane.showConfirmDialog(m_frame,
				MessageFormat.format(msg,msgArgs),
				m_rm.getString("WARNING_CAPTION_LABEL"),
				JOptionPane.OK_CANCEL_OPTION)
			    != JOptionPane.OK_OPTION) {
				return;
			}
		}

		// Make sure we close the previous log file.
		closeLogFile();

		// Open the log.
		try {
			// FileWriter on a File truncates an existing file, which is why overwriting was
			// confirmed above. On IOException, m_printWriter stays null and the close item stays
			// disabled.
			m_printWriter = new PrintWriter(new FileWriter(m_logFile));
			m_logCloseItem.setEnabled(true);
		} catch (IOException ie) {
			Object[] msgArgs = {m_logFile.getPath(), ie.getMessage()};
			String msg = m_rm.getString("ERROR_FILE_OPEN");
			JOptionPane.showMessageDialog(m_frame,
				MessageFormat.format(msg,msgArgs),
				m_rm.getString("ERROR_CAPTION_LABEL"),
			 	JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Does nothing harmful when no log is open; the close item is disabled in every case.
	 */
	private void closeLogFile() {
		if (m_printWriter != null) {
			m_printWriter.close();
			m_printWriter = null;
		}
		m_logCloseItem.setEnabled(false);
	}

	/**
	 * Save always asks for a log file through openLogFile and writes only if a writer ends up
	 * open. If the dialog is cancelled while a log is already open, that writer is still set, so
	 * the object goes to the existing log.
	 */
	private void printObject() {
		openLogFile();
		if (m_printWriter != null) {
			m_multiplexViewer.printObject(m_printWriter);
			m_save.setEnabled(false);
		}
	}

	/**
	 * Accepted forms are an optional "-T title" or "-d", then an optional file path, and nothing
	 * more. For example, "-T Foo data" gives title Foo and path data, and "-d data" skips -d. A
	 * bare "-T", or any extra argument such as a second path, prints the usage message and exits
	 * with status 1.
	 */
	public static void main(String[] args) {
	  int argsIdx = 0;
		File ossmPath = null;
		String frameTitle = null;

	  // Loaded before parsing because the usage message comes from the bundle.
	  attachResources();

		if (args.length > argsIdx) {
			if (args[argsIdx].equals("-T")) {
				argsIdx++;

				if (args.length > argsIdx) {
					frameTitle = args[argsIdx++];
				} else {
					System.err.println(m_rm.getString("COMMAND_USAGE_MSG"));
					System.exit(1);
				}
			} else if (args[argsIdx].equals("-d")) {
					argsIdx++;
			}
		}

		if (args.length > argsIdx) {
			ossmPath = new File(args[argsIdx++]);
		}

		if (args.length > argsIdx) {
				System.err.println(m_rm.getString("COMMAND_USAGE_MSG"));
				System.exit(1);
		}

		// A NoClassDefFoundError raised while building the window is reported with a hint about
		// the DISPLAY environment variable, quoting its value when set, and the process exits with
		// status 1.
		try {
			new Monitor(ossmPath, frameTitle);
		} catch (NoClassDefFoundError e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Unable to start Monitor: ");
			msg.append(e.getMessage());
			msg.append(". ");
			String display = System.getenv("DISPLAY");
			if (display == null) {
				msg.append("Warning: DISPLAY is not set. ");
				msg.append("Please set your DISPLAY environment ");
				msg.append("variable to your X server display.");
			} else {
				msg.append("Please check that your DISPLAY ");
				msg.append("environment variable (");
				msg.append(display);
				msg.append(") is set to your X server display.");
			}
			System.err.println(msg.toString());

			System.exit(1);
		}
	}

	/**
	 * Creates the ResourceManager only once; later calls keep the existing one.
	 */
	static void attachResources() {
	  if (m_rm == null) {
	    m_rm = new ResourceManager(_RESOURCE_BUNDLE_NAME);
		}
	}


	/**
	 * Delegates to the static singleton, so nested calls from any component share one reference
	 * count.
	 */
	public void busy(boolean flag) {
	  m_monitor.setWaitCursor(flag);
	}

	// Static access: this is a singleton class.
	public static ResourceManager getResourceManager() {
	  // Returns null until attachResources has run.
	  return m_rm;
	}

	public MemoryManager getMemoryManager() {
		return m_memoryManager;
	}

	/**
	 * Listeners are stored in the EventListenerList keyed by the NavigationListener class, so
	 * fireNavigationPerformed can pick them out.
	 */
	public void addNavigationListener(NavigationListener navListener) {
		m_listenerList.add(NavigationListener.class, navListener);
	}

	/**
	 * A null address is allowed; it tells listeners there is no current object and disables Save.
	 */
	public void navigateTo(Address to) {
		m_currentAddress = to;
		fireNavigationPerformed(to);
		m_save.setEnabled(to != null);
	}

	private void fireNavigationPerformed(Address to) {
		// getListenerList returns alternating class and listener entries, so the loop steps by 2
		// from the end. For three listeners the array length is 6 and i visits 4, 2 and 0, which
		// notifies the most recently added listener first.
		Object[] listeners = m_listenerList.getListenerList();

		assert listeners != null : m_listenerList;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		NavigationEvent initEvent = null;
		for (int i = listeners.length - 2; i>=0; i -= 2) {
			if (listeners[i]==NavigationListener.class) {
				// Lazily create the event:
				if (initEvent == null) {
					// One event is shared by all listeners and is created only if at least one
					// matching listener exists.
					initEvent = new NavigationEvent(this, to);
				}
				((NavigationListener)listeners[i+1]).navigateTo(initEvent);
			}
		}
	}

	/**
	 * Read failures are swallowed, so startup continues with whatever option objects OSPrefManager
	 * returns, and the view fields below are copied from the system options.
	 */
	private void loadPreferences() {
		// Read the stored options, then fetch the user and system options.

		OSPrefManager pm = OSPrefManager.getDefault();

		try {
		    pm.getStream(_PREF_FILENAME).readOptions();
		} catch (IOException e) {
			}
		catch (InterruptedException e) {
			}

		m_globalOpt = (MonitorGlobalOptions)pm.getUserOption(PREF_GLOBAL_OPTIONNAME);
		m_systemOpt = (MonitorSystemOptions)pm.getSystemOption(_PREF_SYSTEM_OPTIONNAME);

		m_sortByValue = m_systemOpt.getSortByValue();
		m_showCardinality = m_systemOpt.getShowCardinality();
		m_showTypeIds = m_systemOpt.getShowTypeIds();
		m_showGeneratedTypes = m_systemOpt.getShowGeneratedTypes();
		m_showIDLosTypes  = m_systemOpt.getShowIDLosTypes ();
		m_showUnallocatedTypes = m_systemOpt.getShowUnallocatedTypes();
		m_decodingLevel = m_systemOpt.getDecodingLevel();
	 }

	/**
	 * Full bounds are stored for both panes, although only the size is read back at startup.
	 * Everything set here is saved through one writeOptions call.
	 */
	private void savePreferences() {
		OSPrefManager pm = OSPrefManager.getDefault();

		OSWindowRectangle orec = new OSWindowRectangle();
		orec.setBounds(m_objectBrowser.getBounds());
		pm.addRectangle(_OBJECTBROWSER_NAME,orec);

		orec = new OSWindowRectangle();
		orec.setBounds(m_multiplexViewer.getBounds());
		pm.addRectangle(_MULTIPLEXVIEWER_NAME,orec);

		m_systemOpt.setSplitterPos(m_splitPane.getDividerLocation());

		//setting system options
		m_systemOpt.setSortByValue(m_sortByValue);
		m_systemOpt.setShowCardinality(m_showCardinality);
		m_systemOpt.setShowTypeIds(m_showTypeIds);
		m_systemOpt.setShowGeneratedTypes(m_showGeneratedTypes);
		m_systemOpt.setShowIDLosTypes(m_showIDLosTypes);
		m_systemOpt.setShowUnallocatedTypes(m_showUnallocatedTypes);
		m_systemOpt.setDecodingLevel(m_decodingLevel);

		// A write failure is only printed to standard output with a stack trace; no dialog is
		// shown and the exit still proceeds.
		try {
		   pm.getStream(_PREF_FILENAME).writeOptions();
		} catch (IOException e) {
		  System.out.println(e.getLocalizedMessage());
		  e.printStackTrace();
		}
	}

	/**
	 * Works depth first: the menu bar yields its menus, each menu yields its popup, and each popup
	 * yields its items, so every level receives the font.
	 */
	private void setMenuElementsFont(MenuElement elem, Font f) {
		// Recurse the menu hierarchy, setting every component's font.
		elem.getComponent().setFont(f);
		MenuElement sub[] = elem.getSubElements();
		if (sub != null)
			for (MenuElement m : sub)
				setMenuElementsFont(m, f);
	}

	/**
	 * A null theme leaves the current Plastic theme in place. If the look and feel is unsupported,
	 * the exception is swallowed and the previous look and feel remains.
	 */
	private void setLookAndFeel(PlasticTheme selTheme) {
		if (selTheme != null) {
		 PlasticLookAndFeel.setMyCurrentTheme(selTheme);
		}
		try {
			UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		} catch (UnsupportedLookAndFeelException e) {
		}

		// Let tree rows take their height from the cell renderer.
		UIManager.put("Tree.rowHeight", 0);

		// Only the menu bar and the content pane are refreshed so that existing components pick up
		// the new look and feel; dialogs opened later are created under it.
		SwingUtilities.updateComponentTreeUI(m_menuBar);
		SwingUtilities.updateComponentTreeUI(m_frame.getContentPane());
	}

	/**
	 * The two property names are checked independently. The menu font is read back from
	 * m_globalOpt, while the theme comes from the event's new value, where null keeps the current
	 * theme.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		String name = pce.getPropertyName();
		if (name.equals("menuFont")) {
			setMenuElementsFont(m_frame.getJMenuBar(), m_globalOpt.getMenuFont());
		}
		if (name.equals("plasticTheme")) {
		  setLookAndFeel((PlasticTheme)pce.getNewValue());
		}
	}
}
