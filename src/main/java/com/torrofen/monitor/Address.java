package com.torrofen.monitor;

/**
 * An address in the shared memory: the byte offset of a block from the start of the file.
 */
public final class Address {

	final int m_offset;

	public Address(int offset) {
		m_offset = offset;
	}

	public boolean equals(Object o) {
		return o instanceof Address && ((Address) o).m_offset == m_offset;
	}

	public int hashCode() {
		return m_offset;
	}

	public String toString() {
		return String.format("0x%08x", m_offset);
	}
}
