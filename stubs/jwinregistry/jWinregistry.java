// Plain stand-in for Windows registry access (jwinregistry): reads the machine-wide preferences
// store of java.util.prefs and gives the default where a value is absent.
package jwinregistry;

import java.util.prefs.Preferences;

public class jWinregistry {
    public String GetLocalMachineStringValue(String key, String name, String defaultValue, double timeout) {
        return Preferences.systemRoot().node(key).get(name, defaultValue);
    }
}
