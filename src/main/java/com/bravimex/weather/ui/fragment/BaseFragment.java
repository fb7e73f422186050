/*
 * Gathers shared services when the hosting activity is created and gives subclasses common UI
 * helpers: a reusable progress dialog, one toast chosen by numeric code, and a result callback.
 * The protected fields are null until onActivityCreated runs, so the helpers check isAdded and
 * activity before touching them.
 */
package com.bravimex.weather.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.concurrent.DataService;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getName();
    /**
     * All of these are assigned in onActivityCreated and stay null before it.
     */
    protected Context context;
    protected DataService dataService;
    protected CityWeatherManager preferenceManager;
    protected WeatherCore coreService;
    protected Activity activity;
    protected Handler handler;
    private ProgressDialog progressDialog;
    private Toast toast;
    protected FragmentCallback listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // Toasts are built with this application context, while the progress dialog uses the
        // activity itself.
        context = activity.getApplicationContext();
        handler = new Handler();
        // The application object must be a WeatherApplication, otherwise this cast throws.
        dataService = ((WeatherApplication) activity.getApplication()).getServiceManager();
        coreService = WeatherCore.getInstance();
        preferenceManager = CityWeatherManager.getInstance();
    }

    /**
     * One dialog is created on first use and reused; each call replaces its cancel listener and
     * message. Back cancels it and fires the listener, while touches outside do not. Nothing is
     * shown once the fragment is detached.
     */
    protected void showProgress(int resId, DialogInterface.OnCancelListener listener) {
        if (!isAdded() || activity == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.activity);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }

        progressDialog.setOnCancelListener(listener);
        progressDialog.setMessage(getString(resId));
        progressDialog.show();
    }

    protected void dismissProgress() {
        if (!isAdded()) {
            return;
        }

        // Any exception thrown by dismiss is printed and swallowed.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes 1 to 8 select a string resource, for example 3 gives the maximum city tip; any other
     * code shows nothing. The previous toast is cancelled first, so only the newest one stays
     * visible.
     */
    protected void showToast(int type) {
        Logger2.debug(TAG, "show toast, isAdded:%s, mActivity:%s", isAdded(), activity);
        if (!isAdded() || activity == null) {
            return;
        }
        String message = null;

        switch (type) {
            case 1:
                message = getString(R.string.toast_require_network_tip);
                break;
            case 2:
                message = getString(R.string.toast_city_existed_tip);
                break;
            case 3:
                message = getString(R.string.toast_max_city_support_tip);
                break;
            case 4:
                message = getString(R.string.toast_add_city_failed);
                break;
            case 5:
                message = getString(R.string.toast_location_failed_tip);
                break;
            case 6:
                message = getString(R.string.located_success);
                break;
            case 7:
                message = getString(R.string.get_weather_failed);
                break;
            case 8:
                message = getString(R.string.error_ok);
                break;
            default:
                break;
        }

        if (message != null) {
            if (toast != null) {
                toast.cancel();
            }

            Logger2.debug(TAG, "show toast, message:%s", message);
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void setListener(FragmentCallback listener) {
        this.listener = listener;
    }

    /**
     * Lets a fragment report a result code and payload to whatever was passed to setListener; this
     * class itself never invokes it.
     */
    public interface FragmentCallback {

        void onResult(Fragment fm, int resultCode, Object result);
    }
}
