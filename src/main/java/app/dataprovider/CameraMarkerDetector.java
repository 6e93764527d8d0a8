/*
 * Scene element that receives camera frames, looks for a set of reference images in each one and
 * raises a MARKER script event for its unit when a match holds. createRenderer reads marker
 * settings into extraData and collects the resource files. It then builds the ImageMarkerDetector
 * and its listener on a background task. onFrame hands each frame to a one-thread executor, which
 * extracts scene features, matches them against every marker, filters the matches and the
 * homography, and calls the listener. The listener counts consecutive hits per marker, fires the
 * event, and closes the element through CloseTask when overviewAttached is set.
 */
package app.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import camera.CameraDetector;
import camera.FrameListener;

import com.dratazo.sdk.core.ui.activity.PSCProjectFolderActivity;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import com.dratazo.sdk.core.ui.manager.UnitManager;

import config.ConfigHolder;

import control.Closable;

import deferred.DeferredToken;

import detection.AddViewTask;
import detection.ImageMarkerDetector;
import detection.MarkerDetector;

import geometry.FrameSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Features2d;

import preview.Frame;

import promise.LoadResult;

import js.JsCode;

import util.ActivityProvider;
import util.PathUtils;
import util.TaskRunner;

public final class CameraMarkerDetector extends BaseSceneElement implements FrameListener, Closable {
   /**
    * Read by the listener after a marker fires and by CloseTask. Teardown runs only while it is
    * true, and CloseTask clears it at its end.
    */
   public boolean overviewAttached;
   public String detectorId;
   /**
    * Marker reported by the previous listener call. A different marker clears markerCounts, so
    * counts only grow across an unbroken run of one marker.
    */
   public String lastMarker;
   /**
    * Hits of the current marker since the last reset. It holds at most one key after each listener
    * call, because any change of marker clears it before the put.
    */
   public HashMap<String, Number> markerCounts;
   /**
    * Used both as the pool size and as the queue-length limit checked in onFrame.
    */
   public int maxConcurrency;
   public ThreadPoolExecutor executor;
   /**
    * Both proxies are owned by this element; CloseTask unregisters, destroys and nulls each of
    * them.
    */
   public CameraDetector detectorProxy;
   public MarkerDetector detector;
   public CameraView overlayProxy;
   /**
    * When set, CloseTask restarts the shared "cameraDetector" unit after teardown.
    */
   public boolean resetOnClose;

   public CameraMarkerDetector(Context context) {
      super(context);
      this.detectorId = "cameraDetector";
      this.overviewAttached = false;
      this.resetOnClose = false;
      this.detector = null;
      this.lastMarker = null;
      this.markerCounts = new HashMap<>();
      this.overlayProxy = null;
      this.detectorProxy = null;
      this.maxConcurrency = 1;
      // One core thread, one maximum thread and a fair queue of capacity 1: at most one frame is
      // analysed while one more waits, and further submissions are rejected.
      this.executor = new ThreadPoolExecutor(this.maxConcurrency, this.maxConcurrency, 5000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(1, true));
   }

   @Override
   public final LoadResult createRenderer(final SceneManager sceneManager, final String unitId, final Map data) {
      // Resolved on the background task once the detector and its listener are set, or at once
      // when there is no resource list or no resource file exists.
      final DeferredToken token = new DeferredToken<>();
      super.createRenderer(sceneManager, unitId, data);
      this.detectorId = JsCode.concat(new StringBuilder(), this.detectorId, unitId);
      Map markers = (Map)data.get("markers");
      // Must run before the resource loop, which reads sensitivity from extraData by marker id.
      this.loadExtraData(markers);
      Object resources = data.get("resources");
      final ArrayList markerResources = new ArrayList();
      // Only an ArrayList is accepted. Any other value, or none, leaves the detector null, so
      // onFrame ignores every frame.
      if(resources != null && resources instanceof ArrayList) {
         Iterator iterator = ((ArrayList)resources).iterator();

         while(iterator.hasNext()) {
            // Each resource is read as [id, path]. Its entry becomes [id, File, sensitivity],
            // matching the get(0) and get(2) reads in onFrame. Resources whose file is
            // missing are skipped.
            ArrayList resource = (ArrayList)iterator.next();
            File file = PathUtils.getFile((String)resource.get(1));
            if(file.exists()) {
               ArrayList entry = new ArrayList();
               entry.add(resource.get(0));
               entry.add(file);
               // The default is 1. If the marker data has no "sensitivity", the entry holds null,
               // and onFrame treats null as 8 minimum matches with the geometry checks on.
               Number sensitivity = Integer.valueOf(1);
               Object markerData = this.extraData.get(resource.get(0));
               if(markerData instanceof Map) {
                  sensitivity = (Number)((Map)markerData).get("sensitivity");
               }

               entry.add(sensitivity);
               markerResources.add(entry);
            }
         }

         if(!markerResources.isEmpty()) {
            // The detector is built off the calling thread. Until it is assigned, onFrame
            // skips every frame.
            TaskRunner.runInBackground(new Runnable() {
               @Override
               public final void run() {
                  // Assigned before the listener is attached, so early frames can match without
                  // firing. onFrame checks for a null listener.
                  CameraMarkerDetector.this.detector = new ImageMarkerDetector(markerResources, sceneManager);
                  MarkerDetector markerDetector = CameraMarkerDetector.this.detector;
                  CameraMarkerDetector.DetectionListener listener = new CameraMarkerDetector.DetectionListener() {
                     @Override
                     public final void onFindMarker(String marker) {
                        Object markerData = CameraMarkerDetector.this.extraData.get(marker);
                        // Matches for ids with no settings map in extraData are dropped here
                        // without being counted.
                        if(markerData instanceof Map) {
                           // nMatches sets how many consecutive hits are needed; a missing or
                           // non-numeric value keeps 1.
                           Number requiredMatches = 1;
                           Map markerMap = (Map)markerData;
                           if(markerMap.get("nMatches") instanceof Number) {
                              requiredMatches = (Number)markerMap.get("nMatches");
                           }

                           String previousMarker = CameraMarkerDetector.this.lastMarker;
                           // Example with nMatches 3: hits A, A, B, A leave A at 1, because B
                           // cleared the counts, while A, A, A fires on the third hit.
                           if(previousMarker != null && !previousMarker.equals(marker)) {
                              CameraMarkerDetector.this.markerCounts.clear();
                           }

                           if(!CameraMarkerDetector.this.markerCounts.containsKey(marker)) {
                              CameraMarkerDetector.this.markerCounts.put(marker, 0);
                           }

                           HashMap<String, Number> counts = CameraMarkerDetector.this.markerCounts;
                           counts.put(marker, counts.get(marker).intValue() + 1);
                           ConfigHolder.getInstance();
                           // A marker fires once it has been matched in enough consecutive frames
                           if(requiredMatches.intValue() == 1 || CameraMarkerDetector.this.markerCounts.get(marker).intValue() >= requiredMatches.intValue()) {
                              String script = com.eclipsesource.v8.a_2.a(android.support.v4.media.d_2.a("window.core.triggerEvent('"), unitId, "', 'MARKER', ['", marker, "'])");
                              ((UnitManager)sceneManager).evaluateScript(script, null);
                              CameraMarkerDetector.this.markerCounts.clear();
                              // In overview mode one detection ends the session. This listener
                              // runs on the executor thread, so close() posts its teardown to the
                              // main thread.
                              if(CameraMarkerDetector.this.overviewAttached) {
                                 CameraMarkerDetector.this.close();
                              }
                           }

                           // Recorded even when the marker does not fire, so the next call can
                           // tell whether the run continues.
                           CameraMarkerDetector.this.lastMarker = marker;
                        }
                     }
                  };
                  ((ImageMarkerDetector)markerDetector).listener = listener;
                  token.resolve(null);
               }
            });
         } else {
            token.resolve(null);
         }
      } else {
         token.resolve(null);
      }

      return token;
   }

   @Override
   public final void close() {
      // CloseTask touches views, so it runs inline on the main thread and is posted otherwise. A
      // posted close returns before teardown, and overviewAttached stays true until then.
      CloseTask closeTask = new CloseTask(this);
      if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
         closeTask.run();
      } else {
         (new Handler(Looper.getMainLooper())).post(new DelegatingRunnable(closeTask));
      }
   }

   @Override
   public final void loadExtraData(Map<String, Object> markers) {
      // Replaced on every call, so settings from an earlier call do not survive.
      this.extraData = new HashMap();
      if(markers != null && markers.size() > 0) {
         Iterator iterator = markers.keySet().iterator();

         while(iterator.hasNext()) {
            Object key = iterator.next();
            Object marker = markers.get(key);
            if(marker instanceof Map) {
               // Example: {"m1": {"data": {"id": "logo", "sensitivity": 2, "nMatches": 3}}} stores
               // the inner map under "logo". Entries whose value or "data" is not a Map are
               // skipped, and equal ids keep whichever comes last in iteration.
               Object markerData = ((Map)marker).get("data");
               if(markerData instanceof Map) {
                  this.extraData.put(((Map)markerData).get("id"), markerData);
               }
            }
         }
      }

   }

   @Override
   public final void onFrame(final Frame frame) {
      // Drops the frame while the detector is still loading or while a frame already waits in the
      // queue. The running task is not in the queue, so at most one frame runs and one waits.
      if(this.detector != null && this.executor.getQueue().size() < this.maxConcurrency) {
         try {
            this.executor.execute(new Runnable() {
               @Override
               public final void run() {
                  MarkerDetector markerDetector = CameraMarkerDetector.this.detector;
                  byte[] data = frame.data;
                  FrameSize size = frame.size;
                  int width = size.width;
                  int height = size.height;
                  int rotation = frame.rotation;
                  ImageMarkerDetector imageDetector = (ImageMarkerDetector)markerDetector;
                  // Debug mode only; this permission check repeats on every processed frame.
                  if(ImageMarkerDetector.debug) {
                     PSCProjectFolderActivity activity = ActivityProvider.getActivity();
                     String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                     if(z.a_2.a(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                        y.a_2.e(activity, permissions, 1);
                     }
                  }

                  // With no marker images there is nothing to match, and none of the Mats below
                  // are created.
                  if(!imageDetector.markerImages.isEmpty()) {
                     Mat sceneDescriptors = new Mat();
                     dj.f_2 sceneKeypoints = new dj.f_2();
                     Mat frameMat = new Mat(height, width, dj.a_2.a);
                     frameMat.i(data);
                     Mat reshaped = frameMat.m(frameMat.l(), frameMat.c());
                     Mat scene = reshaped.n();
                     // Bring the camera image into the orientation of the display
                     if(rotation == 0) {
                        Core.c(scene, scene);
                     } else if(rotation == 90) {
                        Core.a(scene, scene, 0);
                     } else if(rotation == 180) {
                        Core.c(scene, scene);
                        Core.a(scene, scene, -1);
                     } else if(rotation == 270) {
                        Core.a(scene, scene, 1);
                     }

                     // Scene features are computed once per frame and reused for every marker
                     // below. A rotation other than 0, 90, 180 or 270 leaves the scene as decoded.
                     imageDetector.featureDetector.b(scene, sceneKeypoints);
                     imageDetector.descriptorExtractor.a(scene, sceneKeypoints, sceneDescriptors);

                     for(int index = 0; index < imageDetector.markerImages.size(); ++index) {
                        Mat markerImage = (Mat)imageDetector.markerImages.get(index);
                        dj.f_2 markerKeypoints = (dj.f_2)imageDetector.markerKeypoints.get(index);
                        Mat markerDescriptors = (Mat)imageDetector.markerDescriptors.get(index);
                        // Each markers entry is read as [id, file, sensitivity], the layout built
                        // in createRenderer. The image, keypoint and descriptor lists are read at
                        // the same index.
                        String markerId = (String)imageDetector.markers.get(index).get(0);
                        Number sensitivity = (Number)imageDetector.markers.get(index).get(2);
                        DescriptorMatcher matcher = DescriptorMatcher.a();
                        if(!markerDescriptors.e() && !sceneDescriptors.e()) {
                           ArrayList matches = new ArrayList();
                           matcher.b(markerDescriptors, sceneDescriptors, matches);
                           LinkedList<dj.b_2> goodMatches = new LinkedList<>();
                           for(dj.e_2 match : (ArrayList<dj.e_2>)matches) {
                              dj.b_2[] pair = match.q();
                              // Pairs with fewer than two neighbours cannot take the ratio test
                              // and are dropped.
                              if(pair.length == 2) {
                                 double bestDistance = pair[0].d;
                                 double secondDistance = pair[1].d;
                                 // Ratio test between the two nearest neighbours plus an absolute distance limit
                                 if(bestDistance <= secondDistance * 0.699999988079071 && bestDistance < 64.0 && secondDistance < 64.0) {
                                    // Example: distances 30 and 50 pass, since 30 <= 35 and both
                                    // are under 64. Distances 40 and 50 fail the ratio because 40
                                    // > 35.
                                    goodMatches.add(match.q()[0]);
                                 }
                              }
                           }

                           // Example: sensitivity 1 needs 8 good matches, 2 needs 4, 4 needs 2,
                           // and 16 gives (int)0.5 = 0, raised to 1; null needs 8. Sensitivity 0
                           // gives Infinity, which the int cast turns into Integer.MAX_VALUE, so
                           // that marker never passes.
                           int minMatches = sensitivity != null ? Math.max(1, (int)(1.0 / sensitivity.doubleValue() * 8.0)) : 8;
                           if(goodMatches.size() >= minMatches) {
                              LinkedList<dj.h_2> markerPoints = new LinkedList<>();
                              LinkedList<dj.h_2> scenePoints = new LinkedList<>();
                              List<dj.c_2> markerKeypointList = markerKeypoints.q();
                              List<dj.c_2> sceneKeypointList = sceneKeypoints.q();

                              // Point i of both lists comes from good match i, which keeps the
                              // pairs aligned for the homography.
                              for(int matchIndex = 0; matchIndex < goodMatches.size(); ++matchIndex) {
                                 markerPoints.addLast(markerKeypointList.get(goodMatches.get(matchIndex).a).a);
                                 scenePoints.addLast(sceneKeypointList.get(goodMatches.get(matchIndex).b).a);
                              }

                              dj.g_2 markerPointsMat = new dj.g_2();
                              markerPointsMat.q(markerPoints);
                              dj.g_2 scenePointsMat = new dj.g_2();
                              scenePointsMat.q(scenePoints);
                              Mat homography = Calib3d.a(markerPointsMat, scenePointsMat);
                              // The point Mats are released as soon as the homography is computed;
                              // the homography itself is released after the listener call.
                              markerPointsMat.k();
                              scenePointsMat.k();
                              boolean valid;
                              if(!homography.e()) {
                                 // At sensitivity 8 or more the geometry checks are skipped, and
                                 // by the formula above such markers also need only 1 good match.
                                 if(sensitivity != null && !(sensitivity.doubleValue() < 8.0)) {
                                    valid = true;
                                 } else {
                                    // Reject homographies that mirror, scale too much or are too perspective
                                    double[] h00 = homography.h(0, 0);
                                    double[] h11 = homography.h(1, 1);
                                    double[] h10 = homography.h(1, 0);
                                    double[] h01 = homography.h(0, 1);
                                    double[] h20 = homography.h(2, 0);
                                    double[] h21 = homography.h(2, 1);
                                    // Starts from the sign of the upper-left 2x2 determinant
                                    // h00*h11 - h10*h01, where a negative value fails. Each check
                                    // after it can only turn valid to false.
                                    valid = h00 != null && h11 != null && h10 != null && h01 != null && !(h00[0] * h11[0] - h10[0] * h01[0] < 0.0);
                                    if(h00 != null && h10 != null) {
                                       double first = h00[0];
                                       double second = h10[0];
                                       // Example: the identity homography gives determinant 1,
                                       // column lengths 1 and 1 and perspective length 0, so it
                                       // passes. A uniform scale of 5 gives a column length of 5 >
                                       // 4 and fails.
                                       double scale = Math.sqrt(second * second + first * first);
                                       if(scale > 4.0 || scale < 0.1) {
                                          valid = false;
                                       }
                                    } else {
                                       valid = false;
                                    }

                                    if(h11 != null && h01 != null) {
                                       double first = h01[0];
                                       double second = h11[0];
                                       double scale = Math.sqrt(second * second + first * first);
                                       if(scale > 4.0 || scale < 0.1) {
                                          valid = false;
                                       }
                                    } else {
                                       valid = false;
                                    }

                                    if(h20 != null && h21 != null) {
                                       double first = h20[0];
                                       double second = h21[0];
                                       // Example: h20 0.001 and h21 0.002 give about 0.00224,
                                       // which is over the 0.002 limit and fails.
                                       if(Math.sqrt(second * second + first * first) > 0.002) {
                                          valid = false;
                                       }
                                    } else {
                                       valid = false;
                                    }
                                 }
                              } else {
                                 valid = false;
                              }

                              if(valid) {
                                 // Debug only: output starts as a copy of scene and is passed with
                                 // the good matches to Features2d.a. It is then turned into a
                                 // bitmap and shown in an ImageView added to the "overview" unit.
                                 if(ImageMarkerDetector.debug) {
                                    dj.e_2 matchesMat = new dj.e_2();
                                    dj.b_2[] matchArray = goodMatches.toArray(new dj.b_2[0]);
                                    if(matchArray != null && matchArray.length != 0) {
                                       int length = matchArray.length;
                                       if(length > 0) {
                                          matchesMat.d(length, dj.a_2.a(5, 4));
                                       }

                                       float[] values = new float[length * 4];
                                       for(int matchIndex = 0; matchIndex < length; ++matchIndex) {
                                          dj.b_2 goodMatch = matchArray[matchIndex];
                                          int offset = matchIndex * 4;
                                          values[offset + 0] = goodMatch.a;
                                          values[offset + 1] = goodMatch.b;
                                          values[offset + 2] = goodMatch.c;
                                          values[offset + 3] = goodMatch.d;
                                       }

                                       matchesMat.j(values);
                                    }

                                    Mat output = scene.clone();
                                    Features2d.a(markerImage, markerKeypoints, scene, sceneKeypoints, matchesMat, output, new dj.j_2(255.0D, 0.0D), new dj.j_2(0.0D, 255.0D), new dj.d_2());
                                    Bitmap bitmap = Bitmap.createBitmap(output.c(), output.l(), Bitmap.Config.ARGB_8888);
                                    Utils.b(bitmap, output);
                                    PSCProjectFolderActivity activity = ActivityProvider.getActivity();
                                    ImageView imageView = new ImageView(activity);
                                    imageView.setImageBitmap(bitmap);
                                    ViewGroup overview = (ViewGroup)((UnitManager)imageDetector.manager).getUnit("overview");
                                    overview.setBackgroundColor(Color.BLACK);
                                    AddViewTask addViewTask = new AddViewTask(overview, imageView);
                                    // Views may only be changed on the main thread, so the add
                                    // runs inline there and is posted when called from this pool
                                    // thread.
                                    if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
                                       addViewTask.run();
                                    } else {
                                       (new Handler(Looper.getMainLooper())).post(addViewTask);
                                    }

                                    output.k();
                                 }

                                 // Called on the pool thread once for each marker that passes in
                                 // this frame, so one frame can report several markers in index
                                 // order.
                                 CameraMarkerDetector.DetectionListener listener = imageDetector.listener;
                                 if(listener != null) {
                                    listener.onFindMarker(markerId);
                                 }
                              }

                              homography.k();
                           }
                        }
                     }

                     // Per-frame Mats hold native memory and are released before the task ends.
                     scene.k();
                     reshaped.k();
                     frameMat.k();
                  }
               }
            });
         } catch (RejectedExecutionException e) {
            ;
         }
      }

   }

   public final void capture() {
      // OverviewSetupTask runs on the main thread, inline when already there and posted otherwise,
      // as in close().
      OverviewSetupTask setupTask = new OverviewSetupTask(this);
      if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
         setupTask.run();
      } else {
         (new Handler(Looper.getMainLooper())).post(new RunDelegate(setupTask));
      }
   }

   /**
    * Base listener with a no-op callback; createRenderer installs an anonymous subclass on the
    * detector.
    */
   public static class DetectionListener {
      public void onFindMarker(String marker) {
      }
   }
}
