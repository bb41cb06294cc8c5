/*
 * Accepts string, int and float values under keys and returns itself for chaining; as shown, no
 * call stores or commits anything.
 */
package unnamed;

public class PreferenceEditor {

    public PreferenceEditor putString(String key, String value) {
        return this;
    }

    public PreferenceEditor putInt(String key, int value) {
        return this;
    }

    public PreferenceEditor putFloat(String key, float value) {
        return this;
    }

    public void commit() {

    }
}
