package garveria;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The Solar Hijri dates the screens write, around the new year and its leap day. */
public class MiladitoshamsiTest {

	@Test
	public void convertsAcrossTheNewYearAndItsLeapDay() {
		assertArrayEquals(new int[] { 1405, 9, 26 }, miladitoshamsi.toShamsi(2026, 12, 17));
		assertArrayEquals(new int[] { 1403, 12, 30 }, miladitoshamsi.toShamsi(2025, 3, 20));
		assertArrayEquals(new int[] { 1404, 1, 1 }, miladitoshamsi.toShamsi(2025, 3, 21));
		assertArrayEquals(new int[] { 1404, 12, 29 }, miladitoshamsi.toShamsi(2026, 3, 20));
		assertArrayEquals(new int[] { 1405, 6, 31 }, miladitoshamsi.toShamsi(2026, 9, 22));
		assertArrayEquals(new int[] { 1405, 7, 1 }, miladitoshamsi.toShamsi(2026, 9, 23));
	}
}
