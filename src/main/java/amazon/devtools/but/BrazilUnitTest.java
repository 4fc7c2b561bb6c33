/*
 * Command-line front end that turns switches into input and output directories plus a publish
 * flag, then has BrazilUnitTestAnalyzer merge the JUnit XML results and write a report. main
 * creates an instance and calls instanceMain, which checks the arguments, fills the fields and
 * then calls execute. usage prints the error and exits with status 1, so callers treat it as never
 * returning. A subclass may override usage to throw instead.
 */
package amazon.devtools.but;

import java.io.File;

public class BrazilUnitTest
{
	protected File inputDir = null;
	protected File outputDir = null;
	protected boolean publishResults = false;

	/**
	 * execute builds the publish path from this name, so it must match the file the analyzer
	 * writes inside outputDir.
	 */
	protected String resultFileName = "BRAZIL-UNIT-TEST-RESULTS.xml";

	protected void execute() {
		BrazilUnitTestAnalyzer analyzer = new BrazilUnitTestAnalyzer();

		analyzer.setResultsFileName( resultFileName );

		analyzer.generateResultFiles( inputDir, outputDir, true );

		if ( publishResults )
			analyzer.publishToBMDS(new File( outputDir.getAbsolutePath(), resultFileName ) );
	}

	protected void ensureDirExists( String dir ) {
		File fDir = new File( dir );
		if ( !fDir.isDirectory() ) {
			// mkdir creates only the last path element, so the parent directory must already
			// exist.
			if ( fDir.mkdir() )
				return;
			usage("Failed to create output directory: " + dir);
		}
	}
	
	protected void usage(String message) {
		if (message != null) {
			System.err.println("\n" + message);
		}
		
		String baseUsage = "\nBrazilUnitTest ";
		
		System.err.println("");
		System.err.println("usage: ");
		System.err.println(baseUsage + "-inputDir <input directory>" + " -outputDir <output directory>" + " [-publish | -noPublish]");

		System.exit(1);
	}
	
	protected void instanceMain(String[] args) {
		if (args.length < 4)
			usage("Must specify input and output directories.");

		// Values such as the directory after -inputDir do not start with "-" and are skipped here.
		// If a switch repeats, the last one wins: "-publish -noPublish" leaves publishing off.
		for ( int i = 0; i < args.length; i++ )
		{
			if ( args[i].startsWith( "-" ) )
			{
				if ( args[i].equalsIgnoreCase( "-inputDir" ) ) {
					if ( i + 1 == args.length )
						usage("Missing value for " + args[i]);
					if ( !new File(args[i+1]).isDirectory() ) {
						usage("Input directory " + args[i+1] + " does not exist.");
					}
					inputDir = new File( args[i+1] );
				}
				else if ( args[i].equalsIgnoreCase( "-outputDir" ) ) {
					if ( i + 1 == args.length )
						usage("Missing value for " + args[i]);
					ensureDirExists( args[i+1] );
					outputDir = new File( args[i+1] );
				}
				else if ( args[i].equalsIgnoreCase( "-publish" ) ) {
					publishResults = true;
				}
				else if ( args[i].equalsIgnoreCase( "-noPublish" ) ) {
					publishResults = false;
				}
				else {
					usage("Invalid switch: " + args[i]);
				}
			}
		}

		if ( inputDir == null || outputDir == null )
			usage("Must specify input and output directories.");

		execute();
	}

	public static void main( String[] args )
	{
		new BrazilUnitTest().instanceMain( args );
	}
}
