/*
 * Shows one image file on a black dialog background and closes when the image is tapped.
 */
package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenralia.R;
import com.zenralia.util.ImageUtil;

import java.io.File;

public class ImagePreviewDialog extends DialogFragment{
    private File imageFile;

    /** The system recreates the dialog with this, and the file from its arguments. */
    public ImagePreviewDialog(){
    }

    /**
     * The file is kept as a Serializable argument, so a dialog rebuilt through the no-argument
     * constructor reads the same file back in onCreate.
     */
    public ImagePreviewDialog(File file){
        Bundle args=new Bundle();
        args.putSerializable("file",file);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_preview, container, false);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadImage(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The background is set after super.onActivityCreated, on the window of the dialog that
        // getDialog() returns.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.black_bg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageFile=(File) getArguments().getSerializable("file");
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_translate);
    }

    private void loadImage(View view){
        // The layout's root view must itself be an ImageView, since it is cast directly. The file
        // is decoded through ImageUtil.decodeBitmap with 1024 as the second argument.
        ImageView iv= (ImageView) view;
        iv.setImageBitmap(ImageUtil.decodeBitmap(imageFile, 1024));
    }
}
