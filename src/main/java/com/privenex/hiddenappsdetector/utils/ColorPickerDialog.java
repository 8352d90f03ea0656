/*
 * Dialog fragment that wraps a HoloColorPicker wheel with its saturation/value bar and opacity
 * bar, starts it on a default color, and on OK sends the picked color, together with the tag given
 * to show(), to a weakly held listener. setDefaultColor and setStyle must be called before the
 * dialog is built, because createView and onCreateDialog read those values only once;
 * enableOpacity also reapplies itself when the fragment is already added. Cancel only closes the
 * dialog.
 */
package com.privenex.hiddenappsdetector.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.ui.PersistingDialogFragment;
import com.privenex.taflib.helpers.GraphicsHelper;

import java.lang.ref.WeakReference;

public class ColorPickerDialog extends PersistingDialogFragment {
    /**
     * Filled in by show() and passed back to the listener, so one listener can tell several
     * pickers apart.
     */
    String mTag;
    /**
     * Set through setStyle; 0 by default when handed to the AlertDialog builder.
     */
    private int mTheme;
    ColorPicker mColorPicker;
    SVBar mSvBar ;
    OpacityBar mOpacityBar ;

    int mDefaultColor;
    boolean mEnableOpacity = true;

    /**
     * Held weakly, so a listener that has been collected gets no callback and the color is
     * dropped.
     */
    private WeakReference<OnColorSelectedListener> mOnColorSelectedListener;


    public ColorPickerDialog(){
        mTag = "";

        init();
    }

    void init(){
        mTheme = 0;
        mEnableOpacity = true;

    }



    /**
     * Needs createView to have run, since it uses mOpacityBar. With opacity off, the bar is hidden
     * and the default color's alpha is set to 1f through GraphicsHelper, so the wheel starts with
     * a color the user could not have set without the bar.
     */
    public void applyParams(){

        if (mEnableOpacity){
            mOpacityBar.setVisibility(View.VISIBLE);
        }
        else {
            mOpacityBar.setVisibility(View.GONE);
            mDefaultColor = GraphicsHelper.setColorAlpha(mDefaultColor, 1f);
        }

    }

    public View createView(){
        View view =  getActivity().getLayoutInflater().inflate(R.layout.dialog_color_picker, null);

        mColorPicker = view.findViewById(R.id.color_picker);
        mSvBar = view.findViewById(R.id.svbar);
        mOpacityBar = view.findViewById(R.id.opacitybar);

        // Linking the bars to the picker makes their changes show up in getColor().
        mColorPicker.addSVBar(mSvBar);
        mColorPicker.addOpacityBar(mOpacityBar);

        // Runs before setColor so an alpha change to mDefaultColor is already in place when the
        // wheel is set.
        applyParams();

        mColorPicker.setColor(mDefaultColor);

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),mTheme);

        builder.setView(createView());

        // Empty handler: the button only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int value = mColorPicker.getColor();

                        if (mOnColorSelectedListener!=null){
                            OnColorSelectedListener listener = mOnColorSelectedListener.get();
                            if (listener!=null)
                               listener.onColorSelected(mTag, value);
                        }

                    }
                });

        AlertDialog dialog = builder.create();

        return dialog;
    }

    public void enableOpacity(boolean enable){
        mEnableOpacity = enable;

        // The views exist only after the fragment is added; before that, the flag is stored and
        // createView applies it.
        if (isAdded())
            applyParams();

    }

    /**
     * Read only in createView, so calling this after the dialog is built does not move the wheel.
     */
    public void setDefaultColor(int color){
        mDefaultColor = color;
    }



    public interface OnColorSelectedListener {
        void onColorSelected(String tag, int color);
    }



    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mOnColorSelectedListener =  new WeakReference<OnColorSelectedListener>(listener);


    }
    @Override
    public void setStyle(int style, int theme) {
        super.setStyle(style, theme);

        // Kept because onCreateDialog passes the theme to the AlertDialog builder.
        mTheme = theme;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        // Recorded before showing so the positive button reports the same tag.
        mTag = tag;
        super.show(manager, tag);
    }


}
