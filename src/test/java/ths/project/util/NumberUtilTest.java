/*
 * Checks NumberUtil's exact decimal arithmetic, comparison and formatting through its String and
 * double overloads. The first test covers the four operations, compare and in-place formatting of
 * list rows. The second pins division: inexact quotients are cut to 16 significant digits, exact
 * ones come back in plain notation, and a zero divisor throws. The third covers rounding versus
 * truncation, fraction-digit overrides, a null style and unparsable input.
 */
package ths.project.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ths.project.util.ems.NumberEms;

public class NumberUtilTest {

	/** Exact arithmetic in both forms, compare, formatting of numbers and map values. */
	@Test
	public void exactArithmeticCompareAndFormat() {
		assertEquals("0.3", NumberUtil.addNumber("0.1", "0.2"));
		// A delta of 0 demands exactly the double nearest 0.3, which plain 0.1 + 0.2
		// (0.30000000000000004) would miss.
		assertEquals(0.3, NumberUtil.addNumber(0.1, 0.2), 0);
		assertEquals("0.1", NumberUtil.subNumber("1", "0.9"));
		assertEquals(0.1, NumberUtil.subNumber(1.0, 0.9), 0);
		assertEquals("3.3", NumberUtil.mulNumber("1.1", "3"));
		assertEquals(3.3, NumberUtil.mulNumber(1.1, 3), 0);
		assertEquals("2.5", NumberUtil.divNumber("10", "4"));
		assertEquals(2.5, NumberUtil.divNumber(10.0, 4.0), 0);
		// Scale is ignored when comparing (1 equals "1.00"), and "less than" is reported as
		// exactly -1.
		assertEquals(0, NumberUtil.compare(1, "1.00"));
		assertEquals(-1, NumberUtil.compare("9", 10L));
		// The default format groups thousands and keeps two fraction digits: 1234567.891 becomes
		// 1,234,567.89.
		assertEquals("1,234,567.89", NumberUtil.formatNumber("1234567.891"));
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("a", "1234.5678");
		row.put("b", 2.5);
		row.put("c", " ");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(row);
		// Rows are rewritten in place. The Double 2.5 comes back as the String "2.5", the blank
		// "c" is left as it is, and the absent key "d" is not added.
		NumberUtil.formatListMapNumber(list, new String[] { "a", "b", "c", "d" }, NumberEms.STYLE_SPLIT_4.getCode());
		assertEquals("1,234.5678", row.get("a"));
		assertEquals("2.5", row.get("b"));
		assertEquals(" ", row.get("c"));
		assertFalse(row.containsKey("d"));
	}

	/** Quotients with no exact decimal form get 16 significant digits; exact ones stay exact; zero divisor throws. */
	@Test
	public void divisionInexactExactAndZero() {
		// 1/3 has no finite decimal form, so it stops at 16 significant digits; 2/3 shows that the
		// last digit is rounded (…6667).
		assertEquals("0.3333333333333333", NumberUtil.divNumber("1", "3"));
		assertEquals("0.6666666666666667", NumberUtil.divNumber("2", "3"));
		assertEquals(1.0 / 3, NumberUtil.divNumber(1.0, 3.0), 0);
		assertEquals("250", NumberUtil.divNumber("1E3", "4"));
		assertEquals("0.025", NumberUtil.divNumber("0.1", "4"));
		try {
			NumberUtil.divNumber("1", "0.0");
			fail();
		} catch (ArithmeticException expected) {
		}
		try {
			// The double overload throws instead of returning Infinity as plain double division
			// would.
			NumberUtil.divNumber(1.0, 0.0);
			fail();
		} catch (ArithmeticException expected) {
		}
		assertEquals("1000", NumberUtil.addNumber("1E3", "0"));
	}

	/** Rounding (half-even) versus truncation, fraction digit overrides, and a missing style. */
	@Test
	public void formatRoundingDigitsAndStyles() {
		// The default rounding is half-even: 2.345 drops to 2.34 because 4 is even. With true,
		// 2.355 rounds to 2.36; with false, digits are truncated toward zero, so both 2.359 and
		// -2.359 keep ".35".
		assertEquals("2.34", NumberUtil.formatNumber("2.345"));
		assertEquals("2.36", NumberUtil.formatNumber("2.355", true));
		assertEquals("2.35", NumberUtil.formatNumber("2.359", false));
		assertEquals("-2.36", NumberUtil.formatNumber("-2.359", true));
		assertEquals("-2.35", NumberUtil.formatNumber("-2.359", false));
		// STYLE_2 has no grouping and drops the trailing zero of "1234.50".
		assertEquals("1234.5", NumberUtil.formatNumber("1234.50", NumberEms.STYLE_2.getCode()));
		// With 3 and 0, three fraction digits are rounded (…5678 becomes …568). With 0 and 2 on
		// the next line, two digits are kept and padded with a zero.
		assertEquals("1234.568", NumberUtil.formatNumber("1234.5678", NumberEms.STYLE_4.getCode(), 3, 0, true));
		assertEquals("1234.50", NumberUtil.formatNumber("1234.5", NumberEms.STYLE_4.getCode(), 0, 2, false));
		// A null style still groups thousands, and truncation here leaves three fraction digits,
		// not two.
		assertEquals("1,234.567", NumberUtil.formatNumber("1234.5678", null, false));
		try {
			// Unparsable text throws instead of being returned unchanged.
			NumberUtil.formatNumber("abc");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
