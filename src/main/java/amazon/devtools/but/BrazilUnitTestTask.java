package amazon.devtools.but;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant Task Wrapper for the BrazilUnitTest Analyzer
 * <p>
 * Example Ant Use:<br/>
 * 
 * <pre>
 * {@code
 * <but testResultsDir="" brazilUnitTestsDir="" /> } 
 * </pre>
 */
public class BrazilUnitTestTask extends Task {

	private File testResultsDir;
	private File brazilUnitTestsDir;

	@Override
	public void execute() throws BuildException {
		// Only the message survives the wrapping. A usage error fails the task, not the Ant JVM.
		try {
			BrazilUnitTest bUnitTest = new BrazilUnitTest() {
				@Override
				protected void usage(String message) {
					throw new BuildException(message);
				}
			};
			bUnitTest.instanceMain(getArgsArray());
		} catch (Exception e) {
			throw new BuildException("Error running BrazilUnitTest: " + e.getMessage());
		}
	}

	private String[] getArgsArray() {
		// Only the two directory switches are passed, so publishing stays off.
		String[] args = new String[4];
		args[0] = "-inputDir";
		// Both attributes must be set. An unset one throws here, and that surfaces as a
		// BuildException.
		args[1] = testResultsDir.getAbsolutePath();
		args[2] = "-outputDir";
		args[3] = brazilUnitTestsDir.getAbsolutePath();
		return args;
	}

	public void setBrazilUnitTestsDir(File unitTestsDir) {
		this.brazilUnitTestsDir = unitTestsDir;
	}

	public void setTestResultsDir(File resultsDir) {
		this.testResultsDir = resultsDir;
	}
}
