/*
 * Serializes a map and a timestamp as tags 0 and 1 of a Jce structure; both are read as optional,
 * and writeTo leaves out tag 0 when items is null.
 */
package app.valtalio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Map 格式的键值对
 */
public final class MapRecord extends JceStruct{
	private static Map cache_items;
	public Map items = null;
	public long timestamp = 0L;

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		// The shared prototype, an Integer key mapped to a list holding one String, is built once
		// and gives the reader the key and element types.
		if (MapRecord.cache_items == null) {
			MapRecord.cache_items = new HashMap();
			Integer key = 0;
			ArrayList list = new ArrayList();
			list.add("");
			MapRecord.cache_items.put(key, list);
		}
		this.items = (Map) jceInputStream.read(cache_items, 0, false);
		this.timestamp = jceInputStream.read(this.timestamp, 1, false);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		if (this.items != null) {
			jceOutputStream.write(this.items, 0);
		}
		jceOutputStream.write(this.timestamp, 1);
	}
}
