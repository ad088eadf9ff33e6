/*
 * Shows a full-screen dialog holding a Google map centred on a location the caller supplies, and
 * reports a chosen point back through a listener. The caller sets currentLocation, and optionally
 * the callback, before the map loads. onCreateView inflates the layout, wires both buttons to
 * onClick and adds a map fragment. The map arrives later in onMapReady, which stores it so that
 * onClick can send the camera centre to the callback. onDestroyView removes the map fragment
 * again.
 */
package com.pridalix.eleman;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapDialogFragment extends DialogFragment implements OnMapReadyCallback, View.OnClickListener {

    private GoogleMap googleMap;
    /**
     * Package-private and read only in onMapReady, so it must hold the location before the map
     * finishes loading; both the marker and the camera go here.
     */
    LatLng currentLocation;

    FragmentManager fragmentManager;

    /**
     * Optional; when null, tapping the search button only closes the dialog.
     */
    private MapDialogFragmentCallback mapDialogFragmentCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("MapDialogFragment - onCreateView");

        View rootView = inflater.inflate(R.layout.map_dialog_fragment, container, false);

        Button closeBtn = rootView.findViewById(R.id.closeBtn);
        Button nearbySearch = rootView.findViewById(R.id.nearbysearch);

        closeBtn.setOnClickListener(this);
        nearbySearch.setOnClickListener(this);

        SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();

        fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The map goes into the R.id.map container through the child fragment manager, so it
        // belongs to this dialog's view rather than to the activity.
        fragmentTransaction.add(R.id.map, supportMapFragment, SupportMapFragment.class.getName()).commit();

        // Loading is asynchronous: onMapReady runs later, and until then googleMap stays null and
        // onClick sends nothing.
        supportMapFragment.getMapAsync(this);

        return rootView;
    }

    public void setMapDialogFragmentCallback(MapDialogFragmentCallback mapDialogFragmentCallback) {
        this.mapDialogFragmentCallback = mapDialogFragmentCallback;
    }

    /**
     * Builds a cancelable dialog with no title and an empty full-size RelativeLayout;
     * DialogFragment then makes the view from onCreateView its content. Returns null while the
     * fragment has no context.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = null;
        if (getContext() != null) {

            RelativeLayout rl = new RelativeLayout(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.setLayoutParams(params);

            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rl);

            dialog.setCancelable(true);
            // Stretching the window to match the parent makes the dialog fill the screen instead
            // of wrapping its content.
            if (dialog.getWindow() != null) {
                //noinspection ConstantConditions
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up the map by its container id and removes it with a transaction on the activity's
        // fragment manager.
        Fragment f = getFragmentManager().findFragmentById(R.id.map);
        if (f == null) {
            System.out.println("Fragment NULL");
        } else {
            androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        System.out.println("MapDialogFragment - onMapReady");

        this.googleMap = googleMap;

        googleMap.addMarker(new MarkerOptions()
                .position(currentLocation)
                .title("Tam Buradasınız"));
        // Moves without animation, centring on the same point as the marker at zoom 15.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
    }

    @Override
    public void onClick(View v) {
        Log.d("TAG-getID", String.valueOf(v.getId()));
        System.out.println("MapDialogFragment: onClick");

        int id = v.getId();
        if (id == R.id.closeBtn) {
            getDialog().dismiss();
        } else if (id == R.id.nearbysearch) {
            // Reports the camera target, the centre of the current view, not the marker; if the
            // user panned away, the panned-to spot is what is sent.
            if (this.mapDialogFragmentCallback != null && this.googleMap != null) {
                System.out.println("this.googleMap: " + this.googleMap);
                this.mapDialogFragmentCallback.onMapSelect(new LatLng(this.googleMap.getCameraPosition().target.latitude, this.googleMap.getCameraPosition().target.longitude));
            }
            // Dismisses whether or not a callback was registered or the map was ready.
            getDialog().dismiss();
        }
    }

    /**
     * Implemented by the caller to receive the point picked in the dialog.
     */
    public interface MapDialogFragmentCallback {
        void onMapSelect(LatLng current);
    }
}
