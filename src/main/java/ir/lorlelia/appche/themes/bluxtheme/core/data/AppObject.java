/*
 * Holds one app's name, package, version code and version name in final fields set once by the
 * constructor. DataStore builds one from a row of its apps table.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.data;

/**
 * One app of the launching app.
 */
public class AppObject {

    private final String name;
    private final String packageName;
    private final int versionCode;
    private final String versionName;

    /**
     * Values are stored exactly as given, and null strings are kept.
     */
    public AppObject(String name, String packageName, int versionCode, String versionName) {
        this.name = name;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
