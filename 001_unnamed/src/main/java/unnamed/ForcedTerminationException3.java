package unnamed;

public final class ForcedTerminationException3 extends Exception 
{
  @Override
  public final String toString()
  {
	  return "Forced Termination";
  }
  
}
