/*
 * Tests that JUnit-style XML result files get merged into one report through three entry points:
 * the command line (run in-process and in a separate JVM), the Ant task (driven by the example
 * build file) and a direct call on the analyzer. The helper `results()` builds a fixture folder of
 * two one-suite files. The helper `assertBothSuites` then reads the merged XML and checks that
 * exactly those two suites appear in it. The `TemporaryFolder` rule gives each test a fresh root,
 * so fixtures never leak between tests.
 */
package amazon.devtools.but;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrazilUnitTestTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Creates a folder named "results" holding two files named TEST-<suite>.xml, in the packages
   * org.alpha and org.beta.
   */
  private File results() throws IOException {
    File dir = tmp.newFolder("results");
    write(new File(dir, "TEST-org.alpha.CartTest.xml"), "org.alpha.CartTest");
    write(new File(dir, "TEST-org.beta.UserTest.xml"), "org.beta.UserTest");
    return dir;
  }

  /**
   * Writes a minimal suite with one passing testcase; `mkdirs` lets callers pass nested paths such
   * as "sub/…".
   */
  private void write(File file, String suite) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), ("<testsuite name=\"" + suite + "\" tests=\"1\" failures=\"0\" errors=\"0\">"
        + "<testcase classname=\"" + suite + "\" name=\"testIt\"/></testsuite>").getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Two occurrences of "<testsuite " split the text into three pieces, so length minus one gives
   * the suite count of 2. The trailing space keeps "<testsuites" from matching. Each dotted suite
   * name must come out split, e.g. org.alpha.CartTest becomes name CartTest with package
   * org.alpha.
   */
  private void assertBothSuites(File merged) throws IOException {
    String xml = new String(Files.readAllBytes(merged.toPath()), StandardCharsets.UTF_8);
    assertEquals(2, xml.split("<testsuite ").length - 1);
    assertTrue(xml.contains("name=\"CartTest\" package=\"org.alpha\""));
    assertTrue(xml.contains("name=\"UserTest\" package=\"org.beta\""));
  }

  @Test
  public void commandLineMergesOnlyTestFilesDirectlyInRelativeInputDir() throws IOException {
    File in = results();
    // Adds a file without the TEST- prefix and a TEST- file in a subfolder; the exact count of two
    // in `assertBothSuites` proves both are skipped.
    write(new File(in, "other.xml"), "org.other.OtherTest");
    write(new File(in, "sub/TEST-org.sub.SubTest.xml"), "org.sub.SubTest");
    // Makes the input path relative to the working directory, so the command line must resolve it
    // from there.
    String relativeIn = new File("").getAbsoluteFile().toPath().relativize(in.toPath()).toString();
    File out = new File(tmp.getRoot(), "report");

    new BrazilUnitTest().instanceMain(new String[] { "-inputDir", relativeIn, "-outputDir", out.getPath() });

    assertBothSuites(new File(out, "BRAZIL-UNIT-TEST-RESULTS.xml"));
    assertTrue(new File(out, "index.html").isFile());
  }

  @Test
  public void missingInputDirPrintsUsageAndExitsWithOne() throws Exception {
    File err = tmp.newFile("stderr");
    // Runs a separate JVM with the same class path, so its exit status can be read without ending
    // the test JVM; stderr goes to a file for inspection.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), BrazilUnitTest.class.getName(),
        "-inputDir", new File(tmp.getRoot(), "missing").getPath(), "-outputDir", tmp.getRoot().getPath())
        .redirectError(err).start();
    assertEquals(1, p.waitFor());
    String stderr = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
    assertTrue(stderr.contains("does not exist"));
    assertTrue(stderr.contains("usage:"));
  }

  @Test
  public void antTaskRunsFromExampleBuildFileAndFailsOnUnsetAttributeOrMissingFolder() throws IOException {
    File in = results();
    File out = new File(tmp.getRoot(), "report");
    Project project = new Project();
    project.init();
    project.setUserProperty("results", in.getAbsolutePath());
    project.setUserProperty("report", out.getAbsolutePath());
    // The build file path is relative to the working directory; it reads the "results" and
    // "report" user properties.
    ProjectHelper.configureProject(project, new File("example/build.xml"));
    project.executeTarget(project.getDefaultTarget());
    assertBothSuites(new File(out, "BRAZIL-UNIT-TEST-RESULTS.xml"));
    assertTrue(new File(out, "index.html").isFile());

    // Reuses the configured project so the task has a project to log to.
    BrazilUnitTestTask task = new BrazilUnitTestTask();
    task.setProject(project);
    task.setTestResultsDir(in);
    try {
      task.execute();
      fail("an unset brazilUnitTestsDir must fail the task");
    } catch (BuildException e) {
      assertTrue(e.getMessage().startsWith("Error running BrazilUnitTest"));
    }
    task.setBrazilUnitTestsDir(out);
    task.setTestResultsDir(new File(tmp.getRoot(), "missing"));
    try {
      task.execute();
      fail("a missing results folder must fail the task, not end the JVM");
    } catch (BuildException e) {
      assertTrue(e.getMessage().contains("does not exist"));
    }
  }

  @Test
  public void libraryCallWithoutDocumentationWritesOnlyMergedXml() throws IOException {
    File out = tmp.newFolder("out");
    // Passing false turns off documentation, so only the merged XML, named differently from the
    // command-line output, is written.
    new BrazilUnitTestAnalyzer().generateResultFiles(results(), out, false);
    assertBothSuites(new File(out, "UNIT-TEST-RESULTS.xml"));
    assertFalse(new File(out, "index.html").exists());
  }
}
