/*
 * Compares the custom key against the expected key passed as the object argument. A mismatch
 * prints both keys and throws MyExceptionHandler; a match returns 0.
 */
import com.vs.ezlicrun.EzLicCustomLicenseInterface;
import com.vs.ezlicrun.EzLicExceptionBase;

// Implement EzLicCustomLicenseInterface.
class MyCustomKeyHandler implements EzLicCustomLicenseInterface {
     	// Override checkCustomKeyCode() to provide your own check mechanism.
	public int checkCustomKeyCode(String customKey, Object obj_arg)
		throws EzLicExceptionBase
	{
		// obj_arg must be a non-null String, or the cast or the equals call throws.
		String myCustomKey = (String) obj_arg;
		if (!myCustomKey.equals(customKey)) {
			System.out.println("*** Signature mismatch.  " + myCustomKey + " vs. " + customKey + 
				"***"); 
			System.out.println("Possible compromise in 3-way secret.");
			throw new MyExceptionHandler();
		}
	        else
        	    System.out.println("Signatures match and all is well.");	
		return 0;
	}
}
