// Stand-in for com.work.util.UriUtils (the company's util library): a content Uri through androidx FileProvider.
package com.work.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {

    /** Needs the manifest's FileProvider with authority packageName + ".fileprovider". */
    public static Uri file2Uri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
