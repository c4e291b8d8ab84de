/*
 * Checks that WorkingRessources, reading the app's resources, answers with fixed empty values, not
 * exceptions, for pages lacking optional data and for ids outside its arrays.
 */
package fr.tordeto.PBATraitsUK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkingRessourcesTest {

	private final WorkingRessources pages = new WorkingRessources(RuntimeEnvironment.getApplication().getResources());

	@Test
	public void missingLinksTextBackgroundAndOptionReadAsEmpty() {
		// Page 10 has none of these entries: links give an empty list and -1, text "", background
		// -1 and option null.
		int map = 10;
		assertTrue(pages.get_avLink(map).isEmpty());
		assertEquals(-1, pages.get_avLink(map, 0));
		assertEquals("", pages.get_avText(map));
		assertEquals(-1, pages.get_avBackground(map));
		assertNull(pages.get_avOption(map));
	}

	@Test
	public void pageIdsOutsideTheArraysGiveNoPage() {
		assertNull(pages.get_avName(11));
		assertNull(pages.get_avType(-1));
		assertEquals(-1, pages.get_avLayout(11));
		assertTrue(pages.get_avLink(11).isEmpty());
		assertEquals(-1, pages.get_avButton(7));
	}
}
