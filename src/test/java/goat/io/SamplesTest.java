package goat.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import goat.qa.ValidatorTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The shipped sample exports pass their schemas, and DependencyAnalyzer's own samples order as its comments say. */
public class SamplesTest {

	static String[] run(Runnable main) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o));
		System.setErr(new PrintStream(e));
		try {
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	@Test
	public void validatorReportsTheSamplesValid() {
		// user.settings is not in the working directory, so only the two samples are validated.
		String[] output = run(() -> ValidatorTest.main(new String[0]));
		assertEquals("Validated........\nValidated........\n", output[0]);
		assertFalse(output[1], output[1].contains("SAXParseException"));
	}

	@Test
	public void dependencyAnalyzerPrintsTheOrdersItsCommentsExpect() {
		String[] output = run(() -> DependencyAnalyzer.main(new String[0]));
		assertEquals("b,c,a,\n\na,c,d,b,\n\n", output[0]);
	}
}
