/*
 * Shows the eraser and pencil buttons of the annotation panel and reports pen changes and erase
 * taps to the host activity through StatusListener. onAttach must succeed and onCreateView must
 * run before setPenColor or setAnnotationEnabled are called, because those methods use the
 * callback and both buttons. The pencil button cycles pen codes through PencilClickListener, which
 * writes penColor and then calls setPenColor. The eraser goes straight to the callback through
 * EraserClickListener.
 */
package com.fenrenix.webeecamtrial.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.callback.StatusListener;

public class AnnotationFragment extends Fragment {

    private AppCompatImageButton eraserButton;
    private AppCompatImageButton pencilButton;

    StatusListener callback = null;

    /**
     * Pen code in the range 85..89. It starts at 85, which setPenColor maps to the pencil_red
     * image.
     */
    public int penColor = 85;

    public void setPenColor(int penColor) {
        this.penColor = penColor;
        // A code outside 85..89 matches no case, so the icon stays as it was, yet the callback
        // below still receives that code.
        switch (penColor) {
            case 89:
                pencilButton.setImageResource(R.drawable.pencil_black);
                break;

            case 88:
                pencilButton.setImageResource(R.drawable.pencil_white);
                break;

            case 87:
                pencilButton.setImageResource(R.drawable.pencil_blue);
                break;

            case 85:
                pencilButton.setImageResource(R.drawable.pencil_red);
                break;

            case 86:
                pencilButton.setImageResource(R.drawable.pencil_green);
                break;
        }
        callback.onPenColorChanged(penColor);
    }

    public void setAnnotationEnabled(boolean visible){
        if(visible){
            eraserButton.setVisibility(View.VISIBLE);
            pencilButton.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps both buttons' space in the layout, so the panel does not shift when
            // annotation is toggled.
            eraserButton.setVisibility(View.INVISIBLE);
            pencilButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof StatusListener){
            callback = (StatusListener) activity;
        }else
            throw new ClassCastException();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.annotation_control_view, container, false);

        eraserButton = (AppCompatImageButton)v.findViewById(R.id.annotationEraserBtn);
        pencilButton = (AppCompatImageButton)v.findViewById(R.id.selectedPencil);

        eraserButton.setOnClickListener(new EraserClickListener(this));

        pencilButton.setOnClickListener(new PencilClickListener(this));

        // The pencil starts hidden while the eraser stays visible until setAnnotationEnabled is
        // called.
        pencilButton.setVisibility(View.INVISIBLE);

        return v;
    }

}
