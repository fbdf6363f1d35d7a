    /**
     * Opens the single shared calculator window, creating it on first use.
     */
    public class PlugInCent implements PlugInI {
	public void execute() {
	    Centrifugation.getCentrifugation().show();
	}
    }
