/*
 * Shows the open shared memory as a JTree in one of three views: types with their blocks,
 * transactions with the addresses they lock, or every block in address order. Each setter stores
 * one display option and rebuilds the whole model, and a property change from the memory manager
 * after an open does the same. Selecting a node that stands for a block calls Monitor.navigateTo
 * with that block's address; grouping nodes navigate nowhere.
 */
package com.torrofen.monitor;

import com.torrofen.monitor.MemoryManager.Block;
import com.torrofen.monitor.MemoryManager.Transaction;
import com.torrofen.monitor.MemoryManager.Type;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The left pane: a tree of the open shared memory in one of three views. Choosing a block's node
 * navigates the monitor to its address. Every option change and every newly opened file redraws
 * the view.
 */
public class ObjectBrowser extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Values for setView; any value other than 0 or 1 gives the allocator view.
	 */
	public static final int ViewExtent = 0;
	public static final int ViewTransaction = 1;
	public static final int ViewAllocator = 2;

	/** A node that stands for the block at an address. */
	private static class BlockNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		final Address m_address;

		/**
		 * A leaf that allows no children; the label is what the tree shows.
		 */
		BlockNode(Object label, Address address) {
			super(label, false);
			m_address = address;
		}
	}

	private final Monitor m_monitor;
	private final JTree m_tree = new JTree(new DefaultMutableTreeNode());
	private int m_view = ViewExtent;
	private SortByValue m_sortByValue = SortByValue.NAME;
	private boolean m_showUnallocatedTypes;
	private boolean m_showIDLosTypes;
	private boolean m_showGeneratedTypes;
	private boolean m_showTypeIds;
	private boolean m_showCardinality;

	public ObjectBrowser(Monitor monitor) {
		m_monitor = monitor;
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);
		m_tree.addTreeSelectionListener(e -> {
			Object node = m_tree.getLastSelectedPathComponent();
			// Type and transaction nodes are plain DefaultMutableTreeNodes, so selecting them does
			// nothing.
			if (node instanceof BlockNode) m_monitor.navigateTo(((BlockNode) node).m_address);
		});
		setViewportView(m_tree);
		monitor.getMemoryManager().addPropertyChangeListener(e -> redraw());
	}

	public void setView(int view) {
		m_view = view;
		redraw();
	}

	public void setSortByValue(SortByValue sortByValue) {
		m_sortByValue = sortByValue;
		redraw();
	}

	public void setShowUnallocatedTypes(boolean show) {
		m_showUnallocatedTypes = show;
		redraw();
	}

	public void setShowIDLosTypes(boolean show) {
		m_showIDLosTypes = show;
		redraw();
	}

	public void setShowGeneratedTypes(boolean show) {
		m_showGeneratedTypes = show;
		redraw();
	}

	public void setShowTypeIds(boolean show) {
		m_showTypeIds = show;
		redraw();
	}

	public void setShowCardinality(boolean show) {
		m_showCardinality = show;
		redraw();
	}

	private void redraw() {
		MemoryManager mm = m_monitor.getMemoryManager();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		if (m_view == ViewExtent) {
			List<Type> types = new ArrayList<>();
			// A type is left out when its extent is empty, it is generated or it is IDLos, unless
			// the matching option shows it.
			for (Type t : mm.getTypes())
				if ((m_showUnallocatedTypes || !t.m_extent.isEmpty())
				    && (m_showGeneratedTypes || !t.isGenerated())
				    && (m_showIDLosTypes || !t.isIDLos()))
					types.add(t);
			types.sort(comparator());
			for (Type t : types) {
				// E.g. a type Node with id 7 and three blocks is labelled "Node [7] (3)" when both
				// options are on.
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(t.m_name
				    + (m_showTypeIds ? " [" + t.m_id + "]" : "")
				    + (m_showCardinality ? " (" + t.m_extent.size() + ")" : ""));
				for (Block b : t.m_extent)
					node.add(new BlockNode(b.m_address, b.m_address));
				root.add(node);
			}
		} else if (m_view == ViewTransaction) {
			for (Transaction tr : mm.getTransactions()) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				    MemoryManager.format("TRANSACTION_LABEL", String.valueOf(tr.m_id)));
				for (Address a : tr.m_locks)
					node.add(new BlockNode(a, a));
				root.add(node);
			}
		} else {
			for (Block b : mm.getBlocks())
				root.add(new BlockNode(MemoryManager.format("ALLOCATOR_LABEL", b.m_address,
				    String.valueOf(b.m_size), b.m_type == null ? MemoryManager.format("DECODE_FREE")
				    : b.m_type.m_name), b.m_address));
		}
		// A new model also clears the selection and collapses every node.
		m_tree.setModel(new DefaultTreeModel(root));
	}

	private Comparator<Type> comparator() {
		// NAME and any other value not listed below sort by name alone.
		Comparator<Type> byName = Comparator.comparing(t -> t.m_name);
		Comparator<Type> byCount = Comparator.comparingInt(t -> t.m_extent.size());
		switch (m_sortByValue) {
		case CARDINALITY_ASCENDING:
			return byCount.thenComparing(byName);
		case CARDINALITY_DESCENDING:
			// Only the count is reversed, so names stay ascending among equal counts: A:2, B:5,
			// C:5 sorts as B, C, A.
			return byCount.reversed().thenComparing(byName);
		case TYPE_IDENTIFIER:
			// No tie-breaker here; types sharing an id keep their order from the map.
			return Comparator.comparingInt(t -> t.m_id);
		default:
			return byName;
		}
	}
}
