// Stand-in for the Pgyer crash reporting SDK (com.pgyersdk.crash.PgyCrashManager): crashes were
// uploaded to Pgyer's servers. Nothing is reported; register only exists because the app calls it.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
        // 无崩溃上报服务：不注册任何处理器，崩溃照常交给系统
    }
}
