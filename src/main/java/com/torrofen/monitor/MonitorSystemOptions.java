/*
 * A serializable bean of the Monitor state kept as a system option, one field per getter and
 * setter pair. Since OSPrefManager makes a missing option through the no-argument constructor, the
 * initial field values are the first-run state: sort by name, cardinality shown, MODEL decoding,
 * the other flags false and no divider position.
 */
package com.torrofen.monitor;

import com.torrofen.monitor.MemoryManager.DecodingMode;

import java.io.Serializable;

/**
 * The options Monitor keeps between runs on its own: the Options menu's state and the divider.
 */
public class MonitorSystemOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An Integer so that null can mean no position has been stored yet.
	 */
	private Integer m_splitterPos;
	private SortByValue m_sortByValue = SortByValue.NAME;
	private boolean m_showCardinality = true;
	private boolean m_showTypeIds;
	private boolean m_showGeneratedTypes;
	private boolean m_showIDLosTypes;
	private boolean m_showUnallocatedTypes;
	/**
	 * The same level MemoryManager starts with.
	 */
	private DecodingMode m_decodingLevel = DecodingMode.MODEL;

	public Integer getSplitterPos() {
		return m_splitterPos;
	}

	public void setSplitterPos(Integer splitterPos) {
		m_splitterPos = splitterPos;
	}

	public SortByValue getSortByValue() {
		return m_sortByValue;
	}

	public void setSortByValue(SortByValue sortByValue) {
		m_sortByValue = sortByValue;
	}

	public boolean getShowCardinality() {
		return m_showCardinality;
	}

	public void setShowCardinality(boolean show) {
		m_showCardinality = show;
	}

	public boolean getShowTypeIds() {
		return m_showTypeIds;
	}

	public void setShowTypeIds(boolean show) {
		m_showTypeIds = show;
	}

	public boolean getShowGeneratedTypes() {
		return m_showGeneratedTypes;
	}

	public void setShowGeneratedTypes(boolean show) {
		m_showGeneratedTypes = show;
	}

	public boolean getShowIDLosTypes() {
		return m_showIDLosTypes;
	}

	public void setShowIDLosTypes(boolean show) {
		m_showIDLosTypes = show;
	}

	public boolean getShowUnallocatedTypes() {
		return m_showUnallocatedTypes;
	}

	public void setShowUnallocatedTypes(boolean show) {
		m_showUnallocatedTypes = show;
	}

	public DecodingMode getDecodingLevel() {
		return m_decodingLevel;
	}

	public void setDecodingLevel(DecodingMode decodingLevel) {
		m_decodingLevel = decodingLevel;
	}
}
