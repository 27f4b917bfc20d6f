package iaik.esi.sva.test;

/**
 * Interface for class which can load test configurations and return an array of
 * Test objects
 * 
 */
public interface ITestLoader {

  /**
   * Loads an array of all available test configuration.
   * 
   * @return the loaded test configurations in form of {@link Test} objects
   */
  Test[] loadTestConfigurations();
}
