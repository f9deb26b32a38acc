package uk.co.solrarel.firetv.fragments;

import android.content.Context;
import android.support.v4.app.g;

/**
 * Base class for the playback fragments. The context passed to a(Context) must implement
 * OnFragmentErrorListener.
 */
public class BaseFragment extends g {

    public interface OnFragmentErrorListener
    {
        void onFragmentError(g receiver, String message);
    }

    protected OnFragmentErrorListener errorListener;

    @Override
    public void a(Context activity) {
        super.a(activity);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming its class.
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
