/*
 * Loads a whole .ossm file and decodes it into a type table, a transaction table and a chain of
 * blocks, then renders any block as text at one of three levels. open parses into local
 * collections and assigns them to the fields only after the last block decoded, so any
 * DecodeException leaves the earlier file in place; only then are listeners told "SharedMemory"
 * with the file. getTypes, getTransactions and getBlocks hand the parsed state to the tree, and
 * decode, called per address, uses the level set by setDecoding.
 */
package com.torrofen.monitor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a shared memory file (.ossm) whole and decodes its blocks. Fires "SharedMemory" after each
 * successful open; a failed open keeps the file that was open before.
 */
public class MemoryManager {

	/**
	 * PRIMITIVE is a hex dump, SYSTEM the block header and its locking transactions, MODEL the
	 * attribute values.
	 */
	public enum DecodingMode { PRIMITIVE, SYSTEM, MODEL }

	/**
	 * Attribute kinds in the type table; any other kind byte is read as a modified-UTF string.
	 */
	private static final int KIND_INT = 0;
	private static final int KIND_REFERENCE = 1;

	static class Type {
		int m_id;
		int m_flags;
		String m_name;
		String[] m_attributes;
		byte[] m_kinds;
		/**
		 * The blocks of this type in file order, filled by open.
		 */
		List<Block> m_extent = new ArrayList<>();

		boolean isGenerated() {
			return (m_flags & 1) != 0;
		}

		boolean isIDLos() {
			return (m_flags & 2) != 0;
		}
	}

	static class Block {
		Address m_address;
		int m_size;
		Type m_type; // null for a free block
		/**
		 * One value per attribute: an Integer, an Address, null for a reference of 0, or a String.
		 */
		Object[] m_values;
	}

	static class Transaction {
		int m_id;
		List<Address> m_locks = new ArrayList<>();
	}

	private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);
	private DecodingMode m_decoding = DecodingMode.MODEL;
	private byte[] m_data = new byte[0];
	private Map<Integer, Type> m_types = new LinkedHashMap<>();
	private List<Transaction> m_transactions = new ArrayList<>();
	private Map<Address, Block> m_blocks = new LinkedHashMap<>();

	public void addPropertyChangeListener(PropertyChangeListener l) {
		m_support.addPropertyChangeListener(l);
	}

	public void setDecoding(DecodingMode mode) {
		m_decoding = mode;
	}

	public void open(File file) throws DecodeException {
		byte[] data;
		try (FileInputStream in = new FileInputStream(file)) {
			data = in.readAllBytes();
		} catch (IOException e) {
			throw error("ERROR_READ", e.getMessage());
		}
		Map<Integer, Type> types = new LinkedHashMap<>();
		List<Transaction> transactions = new ArrayList<>();
		Map<Address, Block> blocks = new LinkedHashMap<>();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			byte[] magic = new byte[4];
			in.readFully(magic);
			// Counts and offsets that follow are big-endian ints, as DataInputStream reads them.
			if (!Arrays.equals(magic, "OSSM".getBytes())) throw error("ERROR_MAGIC");
			for (int n = in.readInt(); n > 0; n--) {
				Type t = new Type();
				t.m_id = in.readInt();
				t.m_flags = in.readInt();
				t.m_name = in.readUTF();
				int count = in.readInt();
				t.m_attributes = new String[count];
				t.m_kinds = new byte[count];
				for (int i = 0; i < count; i++) {
					t.m_attributes[i] = in.readUTF();
					t.m_kinds[i] = in.readByte();
				}
				// A later type with the same id replaces the earlier one in the map.
				types.put(t.m_id, t);
			}
			for (int n = in.readInt(); n > 0; n--) {
				Transaction tr = new Transaction();
				tr.m_id = in.readInt();
				for (int locks = in.readInt(); locks > 0; locks--)
					tr.m_locks.add(new Address(in.readInt()));
				transactions.add(tr);
			}
			// Each block is read from its own start, so padding needs no skipping.
			for (int pos = data.length - in.available(); pos < data.length; ) {
				in = new DataInputStream(new ByteArrayInputStream(data, pos, data.length - pos));
				// The first pos is the byte count already consumed by the two tables.
				Block b = new Block();
				b.m_address = new Address(pos);
				b.m_size = in.readInt();
				int typeId = in.readInt();
				// The size includes the 8-byte header; a size under 8 would leave pos stuck or
				// moving backwards, and one past the data would overrun, e.g. at pos 100 in 164
				// bytes the size must lie in 8 to 64.
				if (b.m_size < 8 || b.m_size > data.length - pos)
					throw error("ERROR_BLOCK_SIZE", b.m_address, String.valueOf(b.m_size));
				// Type id 0 marks a free block, which has no type and no values.
				if (typeId != 0) {
					b.m_type = types.get(typeId);
					if (b.m_type == null)
						throw error("ERROR_TYPE_ID", b.m_address, String.valueOf(typeId));
					b.m_values = new Object[b.m_type.m_kinds.length];
					for (int i = 0; i < b.m_values.length; i++) {
						if (b.m_type.m_kinds[i] == KIND_INT) {
							b.m_values[i] = in.readInt();
						} else if (b.m_type.m_kinds[i] == KIND_REFERENCE) {
							int to = in.readInt();
							b.m_values[i] = (to == 0 ? null : new Address(to));
						} else {
							b.m_values[i] = in.readUTF();
						}
					}
					b.m_type.m_extent.add(b);
				}
				blocks.put(b.m_address, b);
				// Bytes between the last value and the block's size are padding, skipped by
				// restarting the next stream at pos.
				pos += b.m_size;
			}
		} catch (EOFException e) {
			// A file cut short ends here; EOFException is caught before IOException since it is
			// its subclass.
			throw error("ERROR_EOF");
		} catch (IOException e) {
			throw error("ERROR_READ", e.getMessage());
		}
		// Reached only when every block decoded, so the four fields always change together.
		m_data = data;
		m_types = types;
		m_transactions = transactions;
		m_blocks = blocks;
		m_support.firePropertyChange("SharedMemory", null, file);
	}

	Iterable<Type> getTypes() {
		return m_types.values();
	}

	List<Transaction> getTransactions() {
		return m_transactions;
	}

	/** The blocks in address order. */
	Iterable<Block> getBlocks() {
		return m_blocks.values();
	}

	/** The block at an address decoded at the current level; empty when no block starts there. */
	String decode(Address address) {
		Block b = m_blocks.get(address);
		// Empty for an address where no block starts, such as one inside a block.
		if (b == null) return "";
		StringBuilder text = new StringBuilder();
		if (m_decoding == DecodingMode.PRIMITIVE) {
			for (int i = 0; i < b.m_size; i++) {
				if (i % 16 == 0) {
					text.append(i == 0 ? "" : "\n").append(new Address(address.m_offset + i)).append(':');
				}
				text.append(String.format(" %02x", m_data[address.m_offset + i]));
			}
		} else if (m_decoding == DecodingMode.SYSTEM) {
			// The ids of the transactions whose lock lists hold this address, comma-separated.
			StringBuilder lockers = new StringBuilder();
			for (Transaction tr : m_transactions)
				if (tr.m_locks.contains(address))
					lockers.append(lockers.length() == 0 ? "" : ", ").append(tr.m_id);
			text.append(format("DECODE_SYSTEM", address, String.valueOf(b.m_size), b.m_type == null
			    ? format("DECODE_FREE") : b.m_type.m_name + " [" + b.m_type.m_id + "]",
			    lockers.length() == 0 ? format("DECODE_NONE") : lockers));
		} else if (b.m_type == null) {
			text.append(format("DECODE_FREE"));
		} else {
			text.append(b.m_type.m_name);
			for (int i = 0; i < b.m_values.length; i++) {
				Object value = b.m_values[i];
				text.append("\n  ").append(b.m_type.m_attributes[i]).append(" = ")
				    .append(value == null ? format("DECODE_NONE") : value);
			}
		}
		return text.toString();
	}

	static String format(String key, Object... args) {
		// The resource string is a MessageFormat pattern filled with the arguments.
		return MessageFormat.format(Monitor.getResourceManager().getString(key), args);
	}

	private static DecodeException error(String key, Object... args) {
		return new DecodeException(format(key, args));
	}
}
