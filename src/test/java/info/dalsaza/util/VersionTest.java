/*
 * Reads parts of dotted version strings: the major number, the minor number, and major.minor as a
 * float. A minor part that is missing or not a number reads as 0.
 */
package info.dalsaza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

	@Test
	public void readsMajorMinorAndMajorMinor() {

		assertEquals(1, Version.getMajor("1.10.2"));
		assertEquals(10, Version.getMinor("1.10.2"));
		assertEquals(2.5f, Version.getMajorMinor("2.5.1"), 0);
		assertEquals(0, Version.getMinor("beta"));
		assertEquals(7, Version.getMajor("7"));
		assertEquals(0, Version.getMinor("7"));
	}
}
