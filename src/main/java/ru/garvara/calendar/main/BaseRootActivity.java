package ru.garvara.calendar.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.feedback.IFeedbackManager;
import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.launch.ILaunchCounterManager;
import ru.garvara.calendar.tour.TourActivity;
import ru.garvara.core.BaseActivity;

//Базовый класс для корневой активити
public class BaseRootActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Saved so that a resolution or error dialog already in progress is not started a second time
     * after the activity is recreated.
     */
    private static final String KEY_RESOLVING_GOOGLE_API_ERROR = "ru.garvara.calendar.state.RESOLVING_GOOGLE_API_ERROR";
    /**
     * The resolution flow and the error dialog both use this code, and onActivityResult handles
     * only this code.
     */
    private static final int GOOGLE_API_RESOLVE_ERROR_REQUEST_CODE = 1001;
    private static final int PERMISSION_REQUEST_CODE = 255;

    /**
     * Launches are incremented before the comparison, so the first launch of the current major
     * version reads 1 and shows the tour.
     */
    private static final int START_LAUNCHES = 1;

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.GET_ACCOUNTS
    };

    private boolean mResolvingGoogleApiError; //разрешается ли ошибка Google Api
    private IGoogleApiClientWrapper mPrimaryGoogleApiClientWrapper; //основная реализация IGoogleApiClientWrapper

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Создаем новую реализацию IGoogleApiClientWrapper
        mPrimaryGoogleApiClientWrapper = mManagerFactory.createGoogleClientWrapper(this, this, this);

        // Launches are counted only on a fresh creation. On recreation only the flag is restored,
        // so one launch is never counted twice.
        if (savedInstanceState != null) {
            //Если состояние восстанавливается
            //Считываем значение mResolvingGoogleApiError (разрешается ли ошибка Google API)
            mResolvingGoogleApiError = savedInstanceState.getBoolean(KEY_RESOLVING_GOOGLE_API_ERROR, false);
        } else {
            //Если состояние не восстанавливается, то подсчитываем запуски.
            ILaunchCounterManager launchCounter = mManagerFactory.getLaunchCounterManager();
            launchCounter.incrementLaunches();

            // Первый ли это запуск текущей основной версии
            if (launchCounter.getLaunchesForCurrentMajorVersion() == START_LAUNCHES) {
                // При первом запуске показываем тур.
                startTour();
            } else {
                // В противном случае сообщаем менеджеру обратной связи о запуске
                IFeedbackManager feedbackManager = mManagerFactory.getFeedbackManager();
                feedbackManager.onLaunch(this, launchCounter.getDaysFromInstall());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Подключаемся, если не разрешается ошибка Google Api и все разрешения выданы
        if (!mResolvingGoogleApiError && checkPermissionIfNeeded()) mPrimaryGoogleApiClientWrapper.connect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_RESOLVING_GOOGLE_API_ERROR, mResolvingGoogleApiError);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with connect in onStart, so the client is connected only between onStart and
        // onStop.
        mPrimaryGoogleApiClientWrapper.disconnect();
    }

    //Вызывается по результату разрешения ошибки подключения GoogleApiClient
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_API_RESOLVE_ERROR_REQUEST_CODE) {
            // The flag is cleared for every result code, so after a cancelled resolution the next
            // onStart tries to connect again.
            mResolvingGoogleApiError = false;
            if (resultCode == Activity.RESULT_OK) {
                // Убедитесь, что клиент не подключается во второй раз.
                if (!mPrimaryGoogleApiClientWrapper.isConnecting() && !mPrimaryGoogleApiClientWrapper.isConnected())
                    mPrimaryGoogleApiClientWrapper.connect();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a request granted in full goes on to connect. A denial is not requested again here,
        // or one the user denied for good would be asked and refused without end; the next onStart
        // asks again.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) handleOnPermissionResult();
    }

    //Вызывается, когда GoogleApiClient получил соединение
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            mPrimaryGoogleApiClientWrapper.onConnected();
        } catch (Exception e) {
        }
    }

    //Вызывается, когда соединение GoogleApiClient было приостановлено.
    @Override
    public void onConnectionSuspended(int cause) {
    }

    //Вызывается, когда GoogleApiClient соединение не удалось.
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // While a resolution or error dialog is active, further failures are ignored. The flag is
        // set before either one starts.
        if (!mResolvingGoogleApiError) {
            if (result.hasResolution()) {//Есть возможность исправить подключение
                mResolvingGoogleApiError = true;
                startResolution(result);
            } else if (result.getErrorCode() != ConnectionResult.INTERNAL_ERROR) {//для внутренней ошибки диалог не показываем
                mResolvingGoogleApiError = true;
                showErrorDialog(result);
            }
            //При внутренней ошибке ничего не делаем
        }
    }

    private void startResolution(ConnectionResult result) {
        try {
            // The outcome arrives in onActivityResult with GOOGLE_API_RESOLVE_ERROR_REQUEST_CODE.
            result.startResolutionForResult(this, GOOGLE_API_RESOLVE_ERROR_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // There was an error with the resolution intent. Try again; no resolution is running,
            // so a new failure is handled.
            mResolvingGoogleApiError = false;
            mPrimaryGoogleApiClientWrapper.connect();
        }
    }

    private void showErrorDialog(ConnectionResult result) {
        Dialog alertDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, GOOGLE_API_RESOLVE_ERROR_REQUEST_CODE);
        // Dismissing the dialog clears the flag so that a later onStart can connect again.
        alertDialog.setOnDismissListener(new GoogleApiErrorDialogDismissListener());
        alertDialog.show();
    }

    private void onGoogleApiErrorDialogDismissed() {
        mResolvingGoogleApiError = false;
    }

    private void startTour() {
        Intent intent = new Intent(this, TourActivity.class);
        // The tour receives the currently selected date under this extra key.
        intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
        startActivity(intent);
    }

    /**
     * Returns true only when all entries of PERMISSIONS are granted. Otherwise it requests just
     * the missing ones with PERMISSION_REQUEST_CODE and returns false.
     */
    private boolean checkPermissionIfNeeded() {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            //Если разрешений нет, то добавляем в список
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        boolean allPermissionsGranted = deniedPermissions.isEmpty();

        if (!allPermissionsGranted) {//Значит какие-то разрешения не выданы. Запрашиваем!
            String[] deniedPermissionArr = new String[deniedPermissions.size()];
            deniedPermissions.toArray(deniedPermissionArr);
            ActivityCompat.requestPermissions(this, deniedPermissionArr, PERMISSION_REQUEST_CODE);
        }
        return allPermissionsGranted;
    }

    private void handleOnPermissionResult() {
        // Connects once everything is granted. If anything else is still missing,
        // checkPermissionIfNeeded requests it.
        if (checkPermissionIfNeeded()) {
            mPrimaryGoogleApiClientWrapper.connect();
        }
    }

    //Слушетель событий закрытия диалога ошибки, который выводится если не удалось разрешить подключение
    private class GoogleApiErrorDialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            onGoogleApiErrorDialogDismissed();
        }
    }
}
