package com.mibetro.customerportal.ui.fragments;

import androidx.fragment.app.Fragment;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;

public abstract class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Valid only while attached, since getContext() is null otherwise. The application object must
     * be a MibetroContext.
     */
    public MibetroContext getMibetroContext() {
        return (MibetroContext) getContext().getApplicationContext();
    }

    public String getString(LS ls) {
        return getMibetroContext().getString(ls);
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void onFillUI() {
        /* NOP */
    }


}
