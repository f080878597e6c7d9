package goat.io;

import static goat.GoatTestSupport.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import goat.qa.ValidatorTest;

import org.junit.Test;

/** The shipped sample exports pass their schemas, and DependencyAnalyzer's own samples order as its comments say. */
public class SamplesTest {

	@Test
	public void validatorReportsTheSamplesValid() {
		// user.settings is not in the working directory, so only the two samples are validated.
		String[] output = output(() -> ValidatorTest.main(new String[0]));
		assertEquals("Validated........\nValidated........\n", output[0]);
		assertFalse(output[1], output[1].contains("SAXParseException"));
	}

	@Test
	public void dependencyAnalyzerPrintsTheOrdersItsCommentsExpect() {
		String[] output = output(() -> DependencyAnalyzer.main(new String[0]));
		assertEquals("b,c,a,\n\na,c,d,b,\n\n", output[0]);
	}
}
