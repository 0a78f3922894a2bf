/*
 * Stand-in for the promotion library: "more apps" opens the app store's search with an
 * ACTION_VIEW intent instead of the library's own screen.
 */
package com.banana.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppSelfLib {
    public static void openMoreAppActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=call%20recorder"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
