/*
 * Runs the stand-alone main methods: goat.B must print its field, and each qa main must open a
 * window. The windows are counted on the event thread before and after each main, and all are
 * disposed at the end.
 */
package goat;

import static goat.GoatTestSupport.onEdt;
import static goat.GoatTestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import goat.qa.ArrowTest;
import goat.qa.Clipping;
import goat.qa.ComponentUITest;
import goat.qa.Java2dTest;
import goat.qa.LayerTest;
import goat.qa.StyleTest;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The stand-alone mains: goat.B prints its field, and each qa main shows its window. */
public class StandAloneMainsTest {

	@Test
	public void bPrintsTheFieldItsInitializerSet() {
		// Index 0 of the captured output is standard output.
		assertEquals("p=0\n", output(() -> B.main(new String[0]))[0]);
	}

	@Test
	public void eachQaMainShowsItsWindow() throws Exception {
		List<Runnable> mains = Arrays.asList(() -> ArrowTest.main(null), () -> Clipping.main(null),
				() -> ComponentUITest.main(null), () -> Java2dTest.main(null), () -> LayerTest.main(null),
				() -> StyleTest.main(null));
		for (Runnable main : mains) {
			int before = showing();
			onEdt(() -> {
				main.run();
				return null;
			});
			// Each main has to add at least one showing window to the count.
			assertTrue(showing() > before);
		}
		for (Window w : Window.getWindows()) w.dispose();
	}

	private static int showing() throws Exception {
		return onEdt(() -> (int) Arrays.stream(Window.getWindows()).filter(Window::isShowing).count());
	}
}
