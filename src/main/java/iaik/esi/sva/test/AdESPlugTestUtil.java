package iaik.esi.sva.test;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This class provides utilities for creating a {@link Collection} of data
 * points, which all satisfy certain criteria to be used for PlugTest test runs.
 * 
 */
public final class AdESPlugTestUtil {

  /**
   * the only and private constructor to prohibit the instantiation of this
   * class
   */
  private AdESPlugTestUtil() {
  }

  /**
   * Provides a {@link Collection} of files from the PlugTest folder, which can
   * be used to ensure running all tests within the PlugTest folder from one
   * single test for one format (e.g. CAdES or XAdES)
   * 
   * @param fileNameExtension
   *          defines which file extension the desired signatures have to have
   * @return a {@link Collection} of data points of type object array, which
   *         contain the absolute path to a signature file
   */
  public static Collection<Object[]> data(final String fileNameExtension) {
    Collection<Object[]> data = new ArrayList<Object[]>();

    // The folder is resolved against the working directory; listFiles returns null if
    // "plugtest/" is missing, which gives no data points.
    File[] signaturesFolders = new File("plugtest/.").listFiles();
    if (signaturesFolders == null) {
      return data;
    }
    for (File currentFolder : signaturesFolders) {
      if (currentFolder.isDirectory()) {
        // Entries named "TestDefinitions" are excluded, and every other entry is kept while its
        // parent is a directory.
        File[] levelFolders = currentFolder.listFiles(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            if (dir.isDirectory() && !name.equals("TestDefinitions")) {
              return true;
            }
            return false;
          }
        });
        for (File currentCompany : levelFolders) {
          // Any entry whose absolute path contains "SECU" is skipped, along with any entry that is
          // not a directory.
          if (currentCompany.isDirectory()
              && !currentCompany.getAbsolutePath().contains("SECU")) {
            File[] signatures = currentCompany
                .listFiles(new FilenameFilter() {
                  @Override
                  public boolean accept(File dir, String name) {
                    // A file is kept only if its name starts with "Signature" and ends with the
                    // given extension, for example "Signature-C-1.p7s" for ".p7s".
                    if (name.startsWith("Signature")
                        && name.endsWith(fileNameExtension)) {
                      return true;
                    } else {
                      return false;
                    }
                  }
                });
            for (File currentSignature : signatures) {
              // Each data point is a one-element array, matching a parameterized test constructor
              // that takes a single path string.
              data.add(new Object[] { currentSignature.getAbsolutePath() });
            }
          }
        }
      }
    }

    // If no files match, the returned collection is empty rather than null.
    return data;
  }
}
