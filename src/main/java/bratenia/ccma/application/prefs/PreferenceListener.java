/*
 * Hears the changes of a preference.
 */
package bratenia.ccma.application.prefs;

public interface PreferenceListener
{
    void preferenceChanged(String name);
}
