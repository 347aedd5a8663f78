package unnamed;

/**
 * Nivelul de functionalitati al unei licente.
 */
public interface FeatureLevel
{
  /**
   * The feature level of a license, expressed as a double.
   */
  public double getFeatureLevel();
}
