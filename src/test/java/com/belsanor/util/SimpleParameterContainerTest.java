/*
 * Tests a name-keyed parameter store that keeps values as strings and caches their int or double
 * form, checking that each write discards a stale cached number, that null values still count as
 * names and are iterated, and that inflateWith fills only names whose value is null.
 */
package com.belsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SimpleParameterContainerTest {

	@Test
	public void numbersAreCachedFromTheStringForm() {
		SimpleParameterContainer c = new SimpleParameterContainer();
		c.set("n", "42");
		c.set("d", "4.5");
		c.set("s", "abc");
		assertEquals(Integer.valueOf(42), c.getInt("n"));
		assertEquals(42.0, c.getDouble("n"), 0);
		// 4.5 has no int form, so getInt gives null rather than truncating.
		assertNull(c.getInt("d"));
		assertEquals(4.5, c.getDouble("d"), 0);
		// A non-numeric value falls back to the given default.
		assertEquals(Integer.valueOf(7), c.getInt("s", 7));
		c.set("n", "abc");
		assertNull("an older number must not survive a new string", c.getInt("n"));
		c.setDouble("x", 2.0);
		// setDouble stores the Double's string form, so 2.0 reads back as "2.0" and has no int
		// form.
		assertEquals("2.0", c.get("x"));
		assertNull(c.getInt("x"));
		c.setInt("i", 7);
		assertEquals(7.0, c.getDouble("i"), 0);
		c.setInt("d", 3);
		assertEquals("the older decimal must not survive a new int", 3.0, c.getDouble("d"), 0);
		c.set("m", "3");
		c.setDouble("m", 2.5);
		assertNull("the older int must not survive a new double", c.getInt("m"));
	}

	@Test
	public void nullValuesAreListedOnceAndIterated() {
		SimpleParameterContainer c = new SimpleParameterContainer();
		c.set("a", null);
		c.set("b", "1");
		assertEquals("dflt", c.get("a", "dflt"));
		// A null value still counts as a name, and setting it again does not add a second entry.
		assertEquals(2, c.size());
		c.set("a", "now");
		assertEquals(2, c.size());
		List<String> names = c.getAvailableParameterList();
		assertEquals(2, names.size());
		assertTrue(names.contains("a") && names.contains("b"));
		c.setInt("z", null);
		Map<String, String> seen = new HashMap<String, String>();
		// Iteration yields name to string entries, including names whose value is null.
		for (Map.Entry<String, String> e : c) {
			seen.put(e.getKey(), e.getValue());
		}
		assertTrue(seen.containsKey("z"));
		assertNull(seen.get("z"));
		assertEquals("1", seen.get("b"));
	}

	/**
	 * The expected NullPointerException must come from the last call, inflateWith(null); every
	 * assertion before it has to pass first.
	 */
	@Test(expected = NullPointerException.class)
	public void inflateWithFillsOnlyUnsetNames() {
		SimpleParameterContainer defaults = new SimpleParameterContainer();
		defaults.set("a", "1");
		defaults.set("b", "2");
		SimpleParameterContainer c = new SimpleParameterContainer();
		c.set("a", "mine");
		c.set("b", null);
		// Returns the same container; a name holding a value keeps it and a null one takes the
		// default.
		assertSame(c, c.inflateWith(defaults));
		assertEquals("mine", c.get("a"));
		assertEquals(Integer.valueOf(2), c.getInt("b"));
		c.inflateWith(null);
	}
}
