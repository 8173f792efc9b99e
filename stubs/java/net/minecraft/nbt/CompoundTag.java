// Stand-in for Minecraft's CompoundTag: a keyed map of typed values with the SRG-named getters and
// putters the mod calls (directly and by reflection). Absent keys read as 0, "" or false.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
	private final Map<String, Object> values = new LinkedHashMap<>();

	@Override
	public byte m_7060_() {
		return 10;
	}

	private static byte typeOf(Object value) {
		if (value instanceof Byte) return 1;
		if (value instanceof Integer) return 3;
		if (value instanceof Long) return 4;
		if (value instanceof Float) return 5;
		if (value instanceof Double) return 6;
		if (value instanceof String) return 8;
		if (value instanceof Tag tag) return tag.m_7060_();
		return 0;
	}

	private Number number(String key) {
		return values.get(key) instanceof Number number ? number : 0;
	}

	/** getAllKeys */
	public Set<String> m_128431_() {
		return values.keySet();
	}

	/** contains(key) */
	public boolean m_128441_(String key) {
		return values.containsKey(key);
	}

	/** contains(key, type id); 99 stands for any number. */
	public boolean m_128425_(String key, int type) {
		byte actual = typeOf(values.get(key));
		if (actual == type) return true;
		return type == 99 && actual >= 1 && actual <= 6;
	}

	/** remove */
	public void m_128473_(String key) {
		values.remove(key);
	}

	/** put(key, tag), giving the tag it replaced */
	public Tag m_128365_(String key, Tag value) {
		Object previous = values.put(key, value);
		return previous instanceof Tag tag ? tag : null;
	}

	/** putBoolean */
	public void m_128379_(String key, boolean value) {
		values.put(key, (byte) (value ? 1 : 0));
	}

	/** putInt */
	public void m_128405_(String key, int value) {
		values.put(key, value);
	}

	/** putLong */
	public void m_128356_(String key, long value) {
		values.put(key, value);
	}

	/** putFloat */
	public void m_128350_(String key, float value) {
		values.put(key, value);
	}

	/** putDouble */
	public void m_128347_(String key, double value) {
		values.put(key, value);
	}

	/** putString */
	public void m_128359_(String key, String value) {
		values.put(key, value);
	}

	/** getBoolean */
	public boolean m_128471_(String key) {
		return number(key).byteValue() != 0;
	}

	/** getInt */
	public int m_128451_(String key) {
		return number(key).intValue();
	}

	/** getLong */
	public long m_128454_(String key) {
		return number(key).longValue();
	}

	/** getFloat */
	public float m_128457_(String key) {
		return number(key).floatValue();
	}

	/** getDouble */
	public double m_128459_(String key) {
		return number(key).doubleValue();
	}

	/** getString */
	public String m_128461_(String key) {
		return values.get(key) instanceof String text ? text : "";
	}

	/** getList(key, element type): an empty list when absent or of another element type */
	public ListTag m_128437_(String key, int elementType) {
		if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) {
			return list;
		}
		return new ListTag();
	}
}
