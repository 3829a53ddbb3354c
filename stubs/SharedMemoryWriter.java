// Stand-in for the runtime engine that owns a shared memory file: that engine is not part of this
// project. This writes a .ossm file in the engine's layout from a plain text description, so that
// Monitor has something to open. Run it with the JDK's source launcher:
//     java stubs/SharedMemoryWriter.java description.txt out.ossm
// Description lines, laid out in the order given:
//     type <id> <name> [generated] [idlos] [<attribute>:int|ref|string ...]
//     object <label> <type name> [<attribute>=<value> ...]   (a ref is @label or null)
//     free <bytes>
//     transaction <id> <label> ...

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SharedMemoryWriter {

	private static final List<String> KINDS = List.of("int", "ref", "string");

	private static final Map<String, Integer> typeIds = new HashMap<>();
	// Per type name: attribute name to kind, in declaration order.
	private static final Map<String, LinkedHashMap<String, String>> attributes = new HashMap<>();

	public static void main(String[] args) throws IOException {
		List<String[]> types = new ArrayList<>(), blocks = new ArrayList<>(), transactions = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("type")) types.add(words);
			else if (words[0].equals("transaction")) transactions.add(words);
			else if (!words[0].isEmpty()) blocks.add(words);
		}

		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(head);
		out.writeBytes("OSSM");
		out.writeInt(types.size());
		for (String[] t : types) {
			int flags = 0;
			LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
			for (int i = 3; i < t.length; i++) {
				if (t[i].equals("generated")) flags |= 1;
				else if (t[i].equals("idlos")) flags |= 2;
				else attrs.put(t[i].split(":")[0], t[i].split(":")[1]);
			}
			typeIds.put(t[2], Integer.parseInt(t[1]));
			attributes.put(t[2], attrs);
			out.writeInt(Integer.parseInt(t[1]));
			out.writeInt(flags);
			out.writeUTF(t[2]);
			out.writeInt(attrs.size());
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				out.writeUTF(a.getKey());
				out.writeByte(KINDS.indexOf(a.getValue()));
			}
		}
		int transactionBytes = 4;
		for (String[] tr : transactions)
			transactionBytes += 8 + 4 * (tr.length - 2);

		// The first pass finds each labelled block's address; the second writes the references.
		Map<String, Integer> labels = new HashMap<>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int pass = 0; pass < 2; pass++) {
			body.reset();
			int address = head.size() + transactionBytes;
			for (String[] b : blocks) {
				byte[] block = block(b, labels);
				if (b[0].equals("object")) labels.put(b[1], address);
				body.write(block);
				address += block.length;
			}
		}

		out.writeInt(transactions.size());
		for (String[] tr : transactions) {
			out.writeInt(Integer.parseInt(tr[1]));
			out.writeInt(tr.length - 2);
			for (int i = 2; i < tr.length; i++)
				out.writeInt(labels.get(tr[i]));
		}
		try (FileOutputStream file = new FileOutputStream(args[1])) {
			head.writeTo(file);
			body.writeTo(file);
		}
	}

	/** A block: its size, its type id (0 when free), its values, padded to a multiple of 8. */
	private static byte[] block(String[] b, Map<String, Integer> labels) throws IOException {
		if (b[0].equals("free")) {
			byte[] free = new byte[Integer.parseInt(b[1])];
			ByteBuffer.wrap(free).putInt(free.length);
			return free;
		}
		if (!typeIds.containsKey(b[2])) throw new IllegalArgumentException("unknown type " + b[2]);
		Map<String, String> values = new HashMap<>();
		for (int i = 3; i < b.length; i++)
			values.put(b[i].split("=")[0], b[i].split("=")[1]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<String, String> a : attributes.get(b[2]).entrySet()) {
			String value = values.get(a.getKey());
			if (a.getValue().equals("int")) out.writeInt(value == null ? 0 : Integer.parseInt(value));
			else if (a.getValue().equals("ref")) out.writeInt(value == null || value.equals("null") ? 0
			    : labels.getOrDefault(value.substring(1), 0));
			else out.writeUTF(value == null ? "" : value);
		}
		int size = (8 + bytes.size() + 7) / 8 * 8;
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		out = new DataOutputStream(block);
		out.writeInt(size);
		out.writeInt(typeIds.get(b[2]));
		bytes.writeTo(block);
		block.write(new byte[size - block.size()]);
		return block.toByteArray();
	}
}
