/*
 * Accepts only APK file names belonging to one module: with module name "base", "base-hdpi.apk"
 * passes but "base.apk" and "baseline-x.apk" do not.
 */
package app.landelia;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFilenameFilter implements FilenameFilter {
    public final String moduleName;

    public ApkFilenameFilter(String str) {
        this.moduleName = str;
    }

    @Override
    public final boolean accept(File file, String str) {
        return str.startsWith(String.valueOf(this.moduleName).concat("-")) && str.endsWith(".apk");
    }
}
