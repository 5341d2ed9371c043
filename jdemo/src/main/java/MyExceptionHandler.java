import com.vs.ezlicrun.EzLicExceptionBase;

// Create an exception handler.
class MyExceptionHandler extends EzLicExceptionBase {
	// Add more members if necessary.
}
