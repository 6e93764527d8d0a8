/*
 * Makes sure the camera permission is granted before running the base class's
 * ensureCameraPermission. When the check returns 0 the base method runs at once. Otherwise Dexter
 * requests the permission, and the base method runs only after it is granted.
 */
package app.dataprovider;

import android.content.Context;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import util.ActivityProvider;

public final class CameraPermissionPage extends ComponentBase {
   @Override
   public final void ensureCameraPermission() {
      if (z.a_2.a(androidx.lifecycle.AppContext.application(), "android.permission.CAMERA") == 0) {
         super.ensureCameraPermission();
      } else {
         // On denial nothing else happens, so the base method is never called. When a rationale is
         // due, the request simply continues.
         Dexter.withActivity(ActivityProvider.getActivity()).withPermission("android.permission.CAMERA").withListener(new PermissionListener() {
            @Override
            public final void onPermissionDenied(PermissionDeniedResponse response) {
            }

            @Override
            public final void onPermissionGranted(PermissionGrantedResponse response) {
               CameraPermissionPage.super.ensureCameraPermission();
            }

            @Override
            public final void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
               token.continuePermissionRequest();
            }
         }).onSameThread().check();
      }
   }

   public CameraPermissionPage(Context context) {
      super(context);
   }
}
