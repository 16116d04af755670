/*
 * Gives fragments a main-thread Handler whose messages reach callBackUiThread only while the
 * fragment is attached. It also gives a jump to the login screen that clears the task and finishes
 * the host activity.
 */
package com.xyd.baselibrary.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Fragment counterpart of BaseActivity: handler messages reach callBackUiThread on the UI thread.
 */
public class BaseFragment extends Fragment {
    protected Handler mHandler;

    protected void initUiHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Late messages that arrive after the fragment left its activity are dropped,
                // because its views and getActivity() may be gone by then.
                if (isAdded())
                    callBackUiThread(msg);
            }
        };
    }

    protected void callBackUiThread(Message msg) {
    }

    protected void toLoginActivity(Class<?> loginActivity) {
        Intent intent = new Intent(getActivity(), loginActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // getActivity() is used here, so this must only be called while the fragment is attached.
        getActivity().finish();
    }
}
