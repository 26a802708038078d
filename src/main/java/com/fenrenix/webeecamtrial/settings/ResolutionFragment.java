/*
 * Shows a four-column grid of selectable icons in four rows: preview resolution (row code 55),
 * frame rate (58), still capture resolution (56) and format (57). The host activity attaches it,
 * onCreateView builds the RecyclerView and adapter, and only then can updateResolutionFlags fill
 * the grid from a FormatFlags. The adapter calls back through the SettingListener methods. Those
 * forward each choice to the host's ValueListener, move the highlight, and remember the code per
 * row so that the next rebuild highlights the same icons again.
 */
package com.fenrenix.webeecamtrial.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.FormatFlags;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.fenrenix.webeecamtrial.grid.FpsItem;
import com.fenrenix.webeecamtrial.grid.GridItem;
import com.fenrenix.webeecamtrial.grid.GridListAdapter;
import com.fenrenix.webeecamtrial.grid.HeaderItem;
import com.fenrenix.webeecamtrial.grid.IconItem;
import com.fenrenix.webeecamtrial.callback.SettingListener;
import com.fenrenix.webeecamtrial.callback.ValueListener;

import java.util.ArrayList;
import java.util.List;

public class ResolutionFragment extends Fragment implements SettingListener{

    private RecyclerView recyclerView;
    private GridListAdapter adapter;
    /**
     * This is the host activity, cast in onAttach, and it receives every resolution, format and
     * frame-rate choice.
     */
    ValueListener listener;
    private WebeecamActivity activity;
    /**
     * These hold the last chosen item code for rows 55, 56 and 57. They stay 0 until a choice is
     * made in that row.
     */
    public int previewResolution,captureResolution,previewFormatSelection;

    private List<GridItem> resolutionItems = new ArrayList<>();
    List<Integer> fpsValues =new ArrayList<>();

    /**
     * Needs both recyclerView, found in onCreateView, and activity, set in onAttach, because the
     * adapter is built with them.
     */
    private void setupRecyclerView() {
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GridListAdapter(resolutionItems,this, activity,60);
        adapter.setSpanCount(4, layoutManager);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSettingChanged(int fps) {
        listener.onFrameRateSelected(fps);
    }

    @Override
    public void onSettingsChanged(int setVal, int row) {
        // Every row goes through onResolutionSelected; the host tells rows apart only by the item
        // code in setVal.
        listener.onResolutionSelected(setVal);
        Context context=getActivity();
        int selectedColor= context.getResources().getColor(R.color.selectedIconHighlightColor);
        // Moves the highlight within the given row only, so choices in other rows stay lit.
        adapter.highlightIcon(setVal,selectedColor,row);

        //save last selected values
        if(row==55)
        previewResolution=setVal;
        if(row==56)
        captureResolution=setVal;
        if(row==57)
            previewFormatSelection=setVal;
    }

    public ResolutionFragment() {

    }

    //populates list with items for available frame/still/format values
    public void updateResolutionFlags(FormatFlags resolutionSupport)
    {
        // Needs onCreateView to have run, because recyclerView and adapter are null until then. It
        // rebuilds the whole list from scratch on every call.
        recyclerView.setVisibility(View.VISIBLE);
        adapter.clearItems();
        Drawable vga=getActivity().getResources().getDrawable(R.drawable.vga);
        Drawable hd=getActivity().getResources().getDrawable(R.drawable.hd);
        Drawable fhd=getActivity().getResources().getDrawable(R.drawable.fhd);
        Drawable stillQvga=getActivity().getResources().getDrawable(R.drawable.qvga);
        Drawable stillVga=getActivity().getResources().getDrawable(R.drawable.vga);
        Drawable stillQhd=getActivity().getResources().getDrawable(R.drawable.qhd);
        Drawable stillHd=getActivity().getResources().getDrawable(R.drawable.hd);
        Drawable stillFhd=getActivity().getResources().getDrawable(R.drawable.fhd);
        Drawable threeMb = getActivity().getResources().getDrawable(R.drawable.three_mb);
        Drawable threePointFourMb = getActivity().getResources().getDrawable(R.drawable.three_point_four_mb);
        Drawable fourMb = getActivity().getResources().getDrawable(R.drawable.four_mb);
        Drawable fiveMb = getActivity().getResources().getDrawable(R.drawable.fivemb);
        Drawable eightMb = getActivity().getResources().getDrawable(R.drawable.eightmb);
        Drawable fourKU = getActivity().getResources().getDrawable(R.drawable.four_k_ultra);
        Drawable fourKC = getActivity().getResources().getDrawable(R.drawable.four_k_cinema);
        Drawable thirteenMb = getActivity().getResources().getDrawable(R.drawable.thirteenmb);

        Drawable mjpeg= getActivity().getResources().getDrawable(R.drawable.mjpeg);
        Drawable yuv= getActivity().getResources().getDrawable(R.drawable.raw);

        // Maps the host's yuvFormat text to an index. Any unmatched text leaves -1, so the generic
        // raw icon stays as the format icon.
        int pixelFormat=-1;
        WebeecamActivity webeecamActivity=(WebeecamActivity)getActivity();
        switch (webeecamActivity.yuvFormat)
        {
            case "Y8":
                pixelFormat=1;
                break;
            case "Y16 ":
                pixelFormat=4;
                break;
            case "UYVY":
                pixelFormat=0;
                break;
            case "YUYV":
                pixelFormat=2;
                break;
            case "YUY2":
                pixelFormat=3;
                break;
        }
        // Picks the format icon for the index from the previous switch.
        switch (pixelFormat)
        {
            case 0:
                yuv= getActivity().getResources().getDrawable(R.drawable.uyvy);
                break;
            case 1:
                yuv= getActivity().getResources().getDrawable(R.drawable.y8);
                break;
            case 2:
                yuv= getActivity().getResources().getDrawable(R.drawable.yuyv);
                break;
            case 3:
                yuv= getActivity().getResources().getDrawable(R.drawable.yuy2);
                break;
            case 4:
                yuv= getActivity().getResources().getDrawable(R.drawable.y16);
                break;
        }

        // Each supported flag adds one icon whose code (20 to 22) is what onSettingsChanged later
        // receives for row 55.
        adapter.addItem(new HeaderItem("Preview/Record Resolution"));
        if(resolutionSupport.previewVga)
        adapter.addItem(new IconItem(vga, 20, 55));
        if(resolutionSupport.previewHd)
        adapter.addItem(new IconItem(hd, 21, 55));
        if(resolutionSupport.previewFhd)
        adapter.addItem(new IconItem(fhd, 22, 55));

        //fps
         fpsValues = ((WebeecamActivity) getActivity()).getFrameRatesForResolution();
        // The frame rates come from the host for the current resolution. An empty list leaves the
        // Fps header with no items and nothing highlighted.
        adapter.addItem(new HeaderItem("Fps"));

        for (int i=0;i<fpsValues.size();i++)
        {
            Drawable fpsBackground=getActivity().getResources().getDrawable(R.drawable.fps_background);
            adapter.addItem(new FpsItem(fpsValues.get(i),58,fpsBackground));
            // Highlights the last rate in the list, so a rebuild always shows the final entry as
            // selected, whatever was picked before.
            if(i==fpsValues.size()-1)
            {
                adapter.highlightFps(getActivity().getResources().getColor(R.color.selectedIconHighlightColor),fpsValues.get(i),58);
            }
        }


        //still
            adapter.addItem(new HeaderItem(" Still Capture Resolution"));
            // Icons appear in the order they are added, not by code. The code for 4096x2160 (43)
            // is therefore shown after the code for 3840x2160 (44).
            if(resolutionSupport.res320x240)
        adapter.addItem(new IconItem(stillQvga, 31, 56));
        if(resolutionSupport.res640x480 )
        adapter.addItem(new IconItem(stillVga, 32, 56));
        if(resolutionSupport.res960x540)
        adapter.addItem(new IconItem(stillQhd, 33, 56));
        if(resolutionSupport.res1280x720)
        adapter.addItem(new IconItem(stillHd, 34, 56));
        if(resolutionSupport.res1920x1080)
        adapter.addItem(new IconItem(stillFhd, 35, 56));

        if (resolutionSupport.res2048x1536)
        adapter.addItem(new IconItem(threeMb,38,56));

        if (resolutionSupport.res2304x1536)
        adapter.addItem(new IconItem(threePointFourMb,39,56));

        if (resolutionSupport.res2688x1520)
        adapter.addItem(new IconItem(fourMb,40,56));

        if (resolutionSupport.res2592x1944)
        adapter.addItem(new IconItem(fiveMb,41,56));

        if (resolutionSupport.res3264x2448)
        adapter.addItem(new IconItem(eightMb,42,56));

        if (resolutionSupport.res3840x2160)
            adapter.addItem(new IconItem(fourKU,44,56));

        if (resolutionSupport.res4096x2160)
            adapter.addItem(new IconItem(fourKC,43,56));

            if(resolutionSupport.res4208x3120)
        adapter.addItem(new IconItem(thirteenMb,45,56));

        //format
        adapter.addItem(new HeaderItem("Format"));
        // The format row gets one icon for MJPEG (50) and one for the YUV-style format (51), each
        // only when flagged.
        if(resolutionSupport.mjpgSupported)
        adapter.addItem(new IconItem(mjpeg,50,57));
        if(resolutionSupport.yuvSupported)
        adapter.addItem(new IconItem(yuv,51,57));

        //highlight appropriate icons
        Context context=getActivity();
        int selectedColor= context.getResources().getColor(R.color.selectedIconHighlightColor);
        // Re-applies the remembered selections after the rebuild, since clearItems dropped the old
        // highlighted items.
        adapter.highlightIcon(previewFormatSelection,selectedColor,57);
        adapter.highlightIcon(captureResolution,selectedColor,56);
        adapter.highlightIcon(previewResolution,selectedColor,55);

    }

    @Override
    public void onAttach(Activity activityContext) {
        // The adapter needs this field, so a host of any other type leaves it null.
        if(activityContext instanceof WebeecamActivity)
            activity=(WebeecamActivity)activityContext;
        super.onAttach(activityContext);
        // Any host that is not a ValueListener makes attaching fail with a ClassCastException.
        try {
            listener = (ValueListener) activityContext;
        } catch (ClassCastException ex) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resolution_settings_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewList);
        RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin scales with the shared display factors. For example, scaleX 1.5 and
        // scaleFactor 10 give (int)(1.5*10*3.0) = 45 px.
        recyclerViewLayoutParams.leftMargin = (int)(AppConfig.scaleX * AppConfig.scaleFactor * 3.0);
        recyclerView.setLayoutParams(recyclerViewLayoutParams);

        // Must run after recyclerView is found above, because setupRecyclerView configures that
        // view.
        setupRecyclerView();

        return view;
    }
}
