package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Acp permission library (not served): grants what the app already holds and reports the
 * rest as denied, without asking the user in a dialog.
 */
public class Acp {
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new Acp here, while the library keeps a single instance.
     */
    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
