package com.obvilio.minihost;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

//----------------------------------------------------------------------------
public class PermissionsHandler {

    private static final int RequestStorage = 1;
    private static final String[] StoragePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Utilities m_Utilities = new Utilities();

    //------------------------------------------------------------------------
    // True when the app holds the storage permissions, its folder then made if it is not there yet;
    // otherwise asks the user for them from the activity and returns false.
    public boolean verifyPermissionsInitStorage(Activity activity, Context context) {

        for (String permission : StoragePermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(StoragePermissions, RequestStorage);
                return false;
            }
        }

        if (!new File(StructActivityStatics.HomeFolder).isDirectory()) {
            m_Utilities.initStorage(activity, context, context.getString(R.string.app_name));
        }
        return true;
    }
}
