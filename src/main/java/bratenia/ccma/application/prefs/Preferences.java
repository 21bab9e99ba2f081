/*
 * The application's preferences: named string values with defaults, where a system property of the
 * same name given at start overrides the default. Listeners are told of the names they asked for.
 */
package bratenia.ccma.application.prefs;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Preferences
{
    private static final String OVERRIDE_LOCATION = "platform.refcards.override.location";

    private static final Map<String, String> values = new HashMap<>();
    private static final List<Map.Entry<PreferenceListener, String>> listeners = new CopyOnWriteArrayList<>();

    static
    {
        values.put(OVERRIDE_LOCATION, System.getProperty(OVERRIDE_LOCATION,
            Paths.get(System.getProperty("user.home"), "refcards", "override").toString()));
    }

    private Preferences()
    {
    }

    /** The value of the named preference; an unknown name gives an empty string. */
    public static String getString(String name)
    {
        return values.getOrDefault(name, "");
    }

    /** Store a value and tell the listeners of that name. */
    public static void setString(String name, String value)
    {
        values.put(name, value);
        for (Map.Entry<PreferenceListener, String> entry : listeners)
        {
            if (entry.getValue().equals(name))
            {
                entry.getKey().preferenceChanged(name);
            }
        }
    }

    public static void addListener(PreferenceListener listener, String name)
    {
        listeners.add(Map.entry(listener, name));
    }

    public static void removeListener(PreferenceListener listener)
    {
        listeners.removeIf(entry -> entry.getKey() == listener);
    }
}
