/**
 * Stand-in for the host program's plug-in interface. The host is not part of this project; this
 * holds only the member that PlugInCent implements.
 */
public interface PlugInI {
    void execute();
}
