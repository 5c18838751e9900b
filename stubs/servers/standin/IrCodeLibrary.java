/*
 * Stand-in for the IR code library that the cloud server and the IR code file server hold (the app's
 * IR code files, data made for this project): a few brands' worth of air conditioner and TV code files,
 * built from a rule rather than stored, in the record layout that infrared/ParseCommand reads.
 * Air file <model>.db: one record per state (power 0-2, mode 0-4, wind 0-3, direction 0-1, temperature
 * 16-30): [0-1] record number, [4-5] record length (LE), [18] power, [19] mode, [20] temperature,
 * [21] wind, [22] direction, [25..] the key's IR code. ParseCommand keys it "2"+power+mode+wind+direction+temperature.
 * TV file TV_<model>.db: one record per key number that CommandUtil.tvKeynum2Command maps: [4-5] length,
 * [12-13] model, [14-15] key number, [18] 0 (plain key), [25..] IR code; ParseCommand takes each
 * record whole as its key's code, as it does for air records.
 * The IR code of record j of a file: byte i = 31*j + 7*i + 1 (the way the gateway stand-in's remote
 * writes its n-th key) for i < 16, plus the model number for i >= 16: files share their first 16 bytes.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IrCodeLibrary {

	/** Models with an air code file (AirCompany: 000, 020, 021 brand position 0; 001 position 1; 040 position 2). */
	public static final List<String> AIR = List.of("000", "020", "021", "001", "040");
	/** Models with a TV code file (TvCompany: 002, 010 position 0; 004 position 1). */
	public static final List<String> TV = List.of("002", "010", "004");
	static final int CODE_LEN = 24;
	private static final int HEADER = 25;
	private static final int[] TV_KEYS = { 0, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 24, 25, 26, 27, 28, 29, 31, 32,
			33, 34, 35, 36, 37 };

	private IrCodeLibrary() {
	}

	/** The IR code of record j of model's files. */
	public static byte[] code(String model, int j) {
		int m = Integer.parseInt(model);
		byte[] c = new byte[CODE_LEN];
		for (int i = 0; i < c.length; i++) {
			c[i] = (byte) (31 * j + 7 * i + 1 + (i >= 16 ? m : 0));
		}
		return c;
	}

	/** The air code file of model, or null when the library has none. */
	public static byte[] airFile(String model) {
		if (!AIR.contains(model)) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int j = 0;
		for (int power = 0; power <= 2; power++) {
			for (int mode = 0; mode <= 4; mode++) {
				for (int wind = 0; wind <= 3; wind++) {
					for (int dir = 0; dir <= 1; dir++) {
						for (int temp = 16; temp <= 30; temp++) {
							byte[] r = record(j, model);
							r[18] = (byte) power;
							r[19] = (byte) mode;
							r[20] = (byte) temp;
							r[21] = (byte) wind;
							r[22] = (byte) dir;
							out.write(r, 0, r.length);
							j++;
						}
					}
				}
			}
		}
		return out.toByteArray();
	}

	/** The TV code file of model, or null when the library has none. */
	public static byte[] tvFile(String model) {
		if (!TV.contains(model)) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int j = 0; j < TV_KEYS.length; j++) {
			byte[] r = record(j, model);
			Frames.u16(r, 12, Integer.parseInt(model));
			Frames.u16(r, 14, TV_KEYS[j]);
			out.write(r, 0, r.length);
		}
		return out.toByteArray();
	}

	private static byte[] record(int j, String model) {
		byte[] r = new byte[HEADER + CODE_LEN];
		Frames.u16(r, 0, j);
		Frames.u16(r, 4, r.length);
		System.arraycopy(code(model, j), 0, r, HEADER, CODE_LEN);
		return r;
	}

	/**
	 * Compares a learned code with every code of the files of an IR type (0 air, 1 TV): per file the
	 * best share of equal bytes, in percent. Files that match at least half, best first.
	 */
	public static Map<String, Integer> match(int irType, byte[] learned) {
		List<String> models = irType == 0 ? AIR : irType == 1 ? TV : List.of();
		Map<String, Integer> found = new LinkedHashMap<>();
		for (String m : models) {
			byte[] file = irType == 0 ? airFile(m) : tvFile(m);
			int best = 0;
			for (int off = 0; off + HEADER + CODE_LEN <= file.length; off += HEADER + CODE_LEN) {
				int same = 0;
				for (int i = 0; i < Math.min(CODE_LEN, learned.length); i++) {
					same += file[off + HEADER + i] == learned[i] ? 1 : 0;
				}
				best = Math.max(best, same * 100 / Math.max(CODE_LEN, learned.length));
			}
			if (best >= 50) {
				found.put(m, best);
			}
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(found.entrySet());
		sorted.sort(Comparator.comparing((Map.Entry<String, Integer> e) -> -e.getValue()));
		Map<String, Integer> out = new LinkedHashMap<>();
		sorted.forEach(e -> out.put(e.getKey(), e.getValue()));
		return out;
	}
}
