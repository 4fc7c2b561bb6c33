/*
 * Merges the TEST-*.xml files found directly in an input directory into one XML file in the output
 * directory, using Ant's JUnit aggregator, and can add a report. generateResultFiles builds a
 * Project based in outputDir, a FileSet over inputDir and the aggregator. It attaches the report
 * transformer before execute runs. The results file name is read when the aggregator is built, so
 * setResultsFileName must be called before generateResultFiles.
 */
package amazon.devtools.but;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.junit.AggregateTransformer;
import org.apache.tools.ant.taskdefs.optional.junit.XMLResultAggregator;
import org.apache.tools.ant.types.FileSet;

public class BrazilUnitTestAnalyzer {
  private String resultsFileName = "UNIT-TEST-RESULTS.xml";

  public void generateResultFiles(File inputDir, File outputDir,
      boolean documentation) {
    Project project = createProject(outputDir);
    FileSet fs = createFileSet(inputDir);
    XMLResultAggregator agg = createAggregator(project, fs);
    if (documentation)
      setupTransformer(agg, outputDir);

    agg.execute();
  }

  public void publishToBMDS(File testResultsFile) {
    // Intentionally does nothing.
  }

  public String getResultsFileName() {
    return this.resultsFileName;
  }

  public void setResultsFileName(String resultsFileName) {
    this.resultsFileName = resultsFileName;
  }

  private Project createProject(File projectDir) {
    Project proj = new Project();
    proj.setBasedir(projectDir.getAbsolutePath());
    proj.setProperty("java.io.tmpdir", "tmp");
    return proj;
  }

  private FileSet createFileSet(File directory) {
    FileSet fs = new FileSet();
    fs.setDir(directory.getAbsoluteFile());
    fs.setIncludes("TEST-*.xml");
    return fs;
  }

  private XMLResultAggregator createAggregator(Project proj, FileSet fs) {
    XMLResultAggregator agg = new XMLResultAggregator();
    agg.setProject(proj);
    // The merged file lands in the project base directory, which createProject sets to outputDir.
    // The result is outputDir/resultsFileName, for example BRAZIL-UNIT-TEST-RESULTS.xml when
    // BrazilUnitTest sets the name.
    agg.setTodir(proj.getBaseDir());
    agg.addFileSet(fs);
    agg.setTofile(this.resultsFileName);
    return agg;
  }

  private void setupTransformer(XMLResultAggregator agg, File outputDir) {
    AggregateTransformer transformer = agg.createReport();
    transformer.setTodir(outputDir.getAbsoluteFile());
  }
}
