// Stand-in for Google Maps (the real library needs Google Play services, which no device or
// machine here has). A support-library fragment whose view is a plain, empty FrameLayout; it owns
// one GoogleMap, hands it to getMapAsync callbacks (posted on the main looper once the view
// exists), and passes taps on its view to the map's click listener. It draws no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
  private GoogleMap map;
  private View mapView;

  public SupportMapFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (map == null) {
      map = new GoogleMap();
    }
    FrameLayout view = new FrameLayout(inflater.getContext());
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
          map.onTap(event.getX(), event.getY(), v.getWidth(), v.getHeight());
          v.performClick();
        }
        return true;
      }
    });
    mapView = view;
    postPendingCallbacks();
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mapView = null;
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    pendingCallbacks.add(callback);
    if (mapView != null) {
      postPendingCallbacks();
    }
  }

  private void postPendingCallbacks() {
    if (pendingCallbacks.isEmpty()) {
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mapView == null) {
          return; // delivered when the view is created again
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
          callback.onMapReady(map);
        }
      }
    });
  }
}
