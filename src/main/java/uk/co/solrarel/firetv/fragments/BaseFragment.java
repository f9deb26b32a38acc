/*
 * Captures the hosting context as an error callback when the fragment attaches, so subclasses can
 * report load or playback failures as plain strings. It also offers a small check for null or
 * empty strings.
 */
package uk.co.solrarel.firetv.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base class for the playback fragments. The context passed to onAttach(Context) must implement
 * OnFragmentErrorListener.
 */
public class BaseFragment extends Fragment {

    /**
     * The host implements this callback; receiver is the fragment reporting the problem, and
     * message is a fixed code or the text of an exception.
     */
    public interface OnFragmentErrorListener
    {
        void onFragmentError(Fragment receiver, String message);
    }

    protected OnFragmentErrorListener errorListener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so a failed cast stops the fragment before any
            // subclass can call errorListener.
            this.errorListener = (OnFragmentErrorListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().toString()
                    + " must implement OnFragmentErrorListener");
        }
    }

    protected boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }
}
