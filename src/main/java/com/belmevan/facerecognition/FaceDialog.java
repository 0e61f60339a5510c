/*
 * Shows a dialog from the face recognition layout whose start button closes the dialog and then
 * notifies an optional listener. The listener is dropped in onDetach, so it must be set again
 * before the fragment is reused.
 */
package com.belmevan.facerecognition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belmevan.R;

public class FaceDialog extends DialogFragment
{
    private OnDismissCallback mCallback;

    public interface OnDismissCallback
    {
        void onDismiss();
    }

    public void setDismissCallback(OnDismissCallback callback)
    {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_face_recognition, container, false);
        // Dismiss comes before the callback, so the listener runs after the dismissal has been
        // requested.
        view.findViewById(R.id.start_camera_tv).setOnClickListener(v ->
        {
            dismiss();
            if (null != mCallback)
                mCallback.onDismiss();
        });
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (null != mCallback)
            mCallback = null;
    }
}
