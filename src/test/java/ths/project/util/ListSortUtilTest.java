/*
 * Checks ListSortUtil's in-place numeric sort of row maps, which reads `_fields_total` or a named
 * key. Each row's "id" is its original index, so the order after sorting can be read as a string
 * of ids.
 */
package ths.project.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ListSortUtilTest {

	/**
	 * Builds one map per value, storing the value under key and its position under "id".
	 */
	private static List<Map<String, Object>> rows(String key, Object... values) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < values.length; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(key, values[i]);
			m.put("id", i);
			list.add(m);
		}
		return list;
	}

	/**
	 * Concatenates ids in list order, e.g. "3102".
	 */
	private static String ids(List<Map<String, Object>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> m : list) sb.append(m.get("id"));
		return sb.toString();
	}

	/** Numeric order on _fields_total or a named key, both directions, mixed value types. */
	@Test
	public void sortsDescAndAscByNumber() {
		// Mixed types: "9", 10, 2.5 and 12.75. Descending order is 12.75, 10, 9, 2.5, which is ids
		// 3102.
		List<Map<String, Object>> list = rows("_fields_total", "9", 10, new BigDecimal("2.5"), 12.75);
		ListSortUtil.setListSortDesc(list);
		assertEquals("3102", ids(list));
		ListSortUtil.setListSortAsc(list);
		assertEquals("2013", ids(list));
		// Numeric rather than text order: 100 > 20 > -1 gives "120", although "20" sorts after
		// "100" as text.
		list = rows("k", "-1", "100", "20");
		ListSortUtil.setListSortDesc(list, "k");
		assertEquals("120", ids(list));
		ListSortUtil.setListSortAsc(list, "k");
		assertEquals("021", ids(list));
	}

	/** Equal numbers ("12.50" and "12.5") keep input order; a missing key fails the sort. */
	@Test
	public void equalValuesStableAndMissingKeyFails() {
		// "12.50" and "12.5" compare equal, so ids 0 and 2 keep their relative order: descending
		// gives "021".
		List<Map<String, Object>> list = rows("k", "12.50", "1", "12.5");
		ListSortUtil.setListSortDesc(list, "k");
		assertEquals("021", ids(list));
		// Sorting the already reordered list 0,2,1 ascending puts 1 first, then 0 and 2 in their
		// current order: "102".
		ListSortUtil.setListSortAsc(list, "k");
		assertEquals("102", ids(list));
		try {
			// The no-key overload reads `_fields_total`, which these rows lack, so the comparison
			// throws NumberFormatException.
			ListSortUtil.setListSortAsc(rows("k", "1", "2"));
			fail("a map without the key must not sort");
		} catch (NumberFormatException expected) {
		}
	}
}
