/*
 * Builds a cash-register driver from a model name. The name is matched case-insensitively against
 * a fixed list. Its settings come from propertiesCache or from conf/ecr/<name>.properties. The
 * matching class under ro.ixsanix.ecr is then created by reflection, given those settings, reset
 * and switched by onFlag(false). Every failure is logged rather than thrown, and the caller gets
 * null or the partly set-up instance.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Construieste obiectele EcrPrinterBase pentru modelele de case suportate.
 */
public final class EcrFactory
{	
  public static Hashtable<String,Properties> propertiesCache = new Hashtable<String,Properties>();
  private static String[] supportedModels = {
	      								"datecs.Generic","aclas.Generic","incotex.Generic","webxml.Generic","datecs.NativeDP50","datecs.Fprint",
		          "client.Generic","sapel.Generic","total.Generic","activa.Generic", "elcom.Generic","elcom2.Generic",
		          "orgtech.Generic","elka.Generic","partner.Generic","optimus.Generic","optimus.TangoDrv",
		          "eltrade.Generic","euro.Generic","carat.Prima","mercury.Generic","chd.Generic","rompos.Generic","cashprn.Generic",
		          "xkube.Generic","optima.Generic","optima.Optikey","datecsgen3.Generic","datecsgen3.Secondary","carat.Generic",		          
		          "datecs.NewMP55","partner.P200",
		          "datecsgen4.Generic","datecsgen4.Dude"};   

  /**
   * Creeaza subclasa EcrPrinterBase pentru modelul cerut
   * @param ecrModel
   * @param ecrConfig
   * @param startWebServer
   * @return
   */
  public static EcrPrinterBase createEcr(String ecrModel,EcrSettings ecrConfig,boolean startWebServer)
  {
    EcrPrinterBase result = null;
    
    if(ecrModel == null)
        return result;
                 
    String modelFound = null;
    String supportedModelStr = "";
    // There is no break, so the loop both finds the model and collects every name for the error
    // text, each followed by a comma.
    for (int i = 0; i < supportedModels.length; i++)
    {
      String aModel = supportedModels[i];
      if (aModel.equalsIgnoreCase(ecrModel))
        modelFound = aModel;
      supportedModelStr += (aModel + ","); // collect the items

    }

    // An unknown model is only logged. If the properties file loads, the lookup of
    // "ro.ixsanix.ecr.null" then fails and null is returned.
    if (modelFound==null)
    {
      final String errorMessage = "Modelul cerut nu este disponibil. " +
          "Va rugam incercati unul dintre : " + supportedModelStr; // collected items

      AppLogger.logException("EcrFactory",new RuntimeException(errorMessage));
    }    
    
    // The key is the name as requested, not the canonical spelling, so "DATECS.generic" and
    // "datecs.Generic" are looked up separately.
    Properties ecrProps = propertiesCache.get(ecrModel);
    if(ecrProps==null)
    {
    	// This is a relative path built from the requested spelling, for example
    	// conf/ecr/datecs.Generic.properties on a '/' system.
    	String propertiesFile = new StringBuilder("conf").append(File.separator).append("ecr").
    	append(File.separator).append(ecrModel).append(".properties").toString();
          try
          {
            Properties loadedProps = new Properties();                
            loadedProps.load(new FileInputStream(propertiesFile));            
            ecrProps = loadedProps;
          } catch (IOException e)
          {
            String errorMessage = "Fisierul " + propertiesFile + " este necesar. Contactati suportul tehnic";
                    
			AppLogger.logException("EcrFactory",new RuntimeException(errorMessage));			
			return result;
          }              
    }
    /* reflection - clasa "ro.ixsanix.ecr.{MODEL}" va fi instantiata */
    String packageName = "ro.ixsanix.ecr";                         
    try
	{
		// The canonical spelling is used here, so "DATECS.GENERIC" loads
		// ro.ixsanix.ecr.datecs.Generic. The class needs an accessible no-argument constructor.
		result = (EcrPrinterBase)(Class.forName(packageName + "." + modelFound).newInstance());
        result.loadConfig(ecrProps);		 		
		result.ecrStatus = null;
		
		try{
			System.out.println("starting Web server");			
		}catch(Exception ex)
		{
			AppLogger.logException(result, ex);
		}
		
		result.onFlag(false);		
	} catch (ClassNotFoundException e)
	{
		AppLogger.logException("EcrFactory", e);
	} catch (InstantiationException e)
	{
		AppLogger.logException("EcrFactory", e);				
	} catch (IllegalAccessException e)
	{
		AppLogger.logException("EcrFactory", e);		
	}catch(RuntimeException e)
	{
		AppLogger.logException("EcrFactory", e);		
	}   
    return result;
  }
  

}
