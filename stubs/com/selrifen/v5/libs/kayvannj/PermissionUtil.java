// Stand-in for the kayvannj permission helper: a PermissionRequestObject takes the answer to its
// runtime-permission request and keeps whether every permission asked for was granted.
package com.selrifen.v5.libs.kayvannj;

import android.content.pm.PackageManager;

public class PermissionUtil {

    public static class PermissionRequestObject {
        private final int requestCode;
        private boolean granted;

        public PermissionRequestObject(int requestCode) {
            this.requestCode = requestCode;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }

        public boolean isGranted() {
            return granted;
        }
    }
}
