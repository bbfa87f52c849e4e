/*
 * Signs the user in through a POST to the server's /app/login endpoint, stores the returned
 * profile in preferences and then opens MainActivity. onCreate collects device identifiers and the
 * app version and wires the login button to Login(). onResume chooses an automatic path from saved
 * preferences: an immediate Login() when "checkpass" is "true", or a fingerprint prompt when only
 * an encrypted password is stored. Login() disables the form and sends the request asynchronously,
 * and every failure path calls EnableForm to unlock it. When a fingerprint is recognised, the
 * inner FingerprintHelper decrypts the stored password into the password field and calls Login()
 * again.
 */
package ru.evvilin.arming;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Calendar;

import javax.crypto.Cipher;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvilin.arming.tools.CryptoUtils;
import ru.evvilin.arming.tools.FingerprintUtils;
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;

public class LoginActivity extends AppCompatActivity {

    Button bt_login;
    CheckBox checkPassw;
    private EditText TextLogin;
    private EditText TextPassword;
    /**
     * Read once from preferences in onCreate; onResume tests them against "" to decide whether to
     * log in automatically.
     */
    String SaveLogin;
    String SavePassword;
    /**
     * Snapshot of the two input fields taken at the start of Login; the response callback saves
     * these values, not whatever the fields hold by then.
     */
    String TextLogin_;
    String TextPassword_;
    String id_android, id_fcm, ver_app;
    String lat, lon, accuracy, speed;
    /**
     * Holds "true" or "false" as text. The checkbox listener and onResume set it, and a successful
     * login saves it as "checkpass", which onResume reads on the next start.
     */
    String checkedCheckPassw;
    ProgressBar progressBar;
    ConstraintLayout coordLayout;
    ImageView iv_fingerprint;
    /**
     * Created only in prepareSensor when a crypto object is available, and kept so onStop can
     * cancel the scan.
     */
    FingerprintHelper mFingerprintHelper;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Отключаем уведомления при запуске или при авторизации
        if(!mPreferences.loadBoolean(this, "notif_back")) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }

        SaveLogin = mPreferences.loadString(this, "login");
        SavePassword = mPreferences.loadString(this, "password");

        //Узнаём ИД Android
        id_android = Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Placeholder text so the form sent by Login never gets a null value for this field.
        if(id_android == null) id_android= "ID Android не получен";

        //Узнаём токен FID
        id_fcm = FirebaseInstanceId.getInstance().getToken();
        // Same placeholder idea for a token that is not yet available.
        if(id_fcm == null) id_fcm = "ID FCM не получен";

        //Проверяем праздник и добавляем к картинке картинку в зависимости от даты
        int date_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Month and day are joined with no separator. Calendar.MONTH counts from zero, hence the +
        // 1, so February 23 gives "2" + "23" = "223".
        String date = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + date_day;
        ImageView imageView = findViewById(R.id.imageView2);
        if (date.equals("223")) imageView.setImageResource(R.drawable.urok_23_fevraly_2);

        //смотрим текущую версию приложения
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            // The version string is shown here, sent with every login and saved to preferences
            // after a successful one.
            ver_app = info.versionName;
            TextView text_ver_app = findViewById(R.id.VersionAPP);

            text_ver_app.setText("Текущяя версия: "+ ver_app);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //Добавляем разработчика и текущий год
        TextView Developer = findViewById(R.id.Developer);
        // The leading space separates the year from the app_dev string it is appended to.
        String year = " " +Calendar.getInstance().get(Calendar.YEAR) + " г.";
        Developer.setText(getString(R.string.app_dev) + year);

        TextLogin = findViewById(R.id.Text_Login);
        TextPassword = findViewById(R.id.Text_Password);
        bt_login = findViewById(R.id.bt_login);
        checkPassw = findViewById(R.id.checkPassw);
        progressBar = findViewById(R.id.progressBar);
        coordLayout = findViewById(R.id.coordLayout);
        iv_fingerprint = findViewById(R.id.iv_fingerprint);

        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

        // Only the login is prefilled here; onResume restores the password when it was remembered.
        TextLogin.setText(SaveLogin);

        // Keeps the checkbox state as a string so the response callback can save it without
        // touching the view.
        checkPassw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPassw.isChecked()) {
                    checkedCheckPassw = "true";
                }else{
                    checkedCheckPassw = "false";
                }
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard from whichever view has focus; getCurrentFocus can
                // return null, so the call is skipped then.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = LoginActivity.this.getCurrentFocus();

                if (view != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Exceptions thrown by Login are printed, so the click handler returns normally.
                try {
                    Login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Value saved by the last successful login, taken from checkedCheckPassw.
        final String chekPass = mPreferences.loadString(this, "checkpass");

        // The fingerprint prompt appears only when an encrypted password exists and the user did
        // not ask to remember the password, so it never runs together with the automatic login
        // below.
        if(!mPreferences.loadString(this,"password_encode").equals("")&chekPass.equals("false") ) {
            prepareSensor();
        }

        // Automatic login needs the remember flag plus a non-empty saved login and password. The
        // password is put into the field first because Login reads its input from the fields.
        if(chekPass.equals("true")&!SaveLogin.equals("")&!SavePassword.equals("")) {
            TextPassword.setText(SavePassword);
            checkPassw.setChecked(true);
            checkedCheckPassw = "true";

            try {
                Login();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            // Unless the remembered path applies, the checkbox state starts as "false" until the
            // user clicks it.
            checkedCheckPassw = "false";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops an ongoing fingerprint scan when the screen is no longer visible; the helper is
        // null when prepareSensor never created one.
        if (mFingerprintHelper != null) {
            mFingerprintHelper.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes the locking done in Login and hides the progress bar. It posts to the UI thread
     * itself, so OkHttp callback threads can call it directly.
     */
    private void EnableForm(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TextLogin.setEnabled(true);
                TextPassword.setEnabled(true);
                bt_login.setEnabled(true);
                checkPassw.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }

        });

    }

    @SuppressLint("HardwareIds")
    public void Login() throws Exception {
        // Shown before the offline check; the offline branch hides it again, and the form was
        // never disabled in that branch.
        progressBar.setVisibility(View.VISIBLE);

        if(Tools.isOffline(this)) {
            Snackbar.make(coordLayout, "Нет соединения с интернетом!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Values are read before the fields are disabled.
        TextLogin_ =  TextLogin.getText().toString();
        TextPassword_ =  TextPassword.getText().toString();

        // Locked so the form cannot be submitted again while the request is in flight; only
        // EnableForm, or leaving the screen, unlocks it.
        TextLogin.setEnabled(false);
        TextPassword.setEnabled(false);
        bt_login.setEnabled(false);
        checkPassw.setEnabled(false);

        OkHttpClient client = new OkHttpClient();

         // Last stored location, sent with the request. A successful login later overwrites "lat"
         // and "lon" with the company coordinates, so the next login sends those.
         lat = mPreferences.loadString(this, "lat");
         lon = mPreferences.loadString(this,"lon");
         accuracy = mPreferences.loadString(this,"accuracy"  );
         speed = mPreferences.loadString(this,"speed"  );

        // The server gets Tools.HashMD5 of the password, while the typed text stays in
        // TextPassword_ for saving after success.
        RequestBody formBody = new FormBody.Builder()
                .add("login", TextLogin_)
                .add("password", Tools.HashMD5(TextPassword_))
                .add("id_android", id_android)
                .add("brand", Build.BRAND)
                .add("manufacturer", Build.MANUFACTURER)
                .add("model", Build.MODEL)
                .add("product", Build.PRODUCT)
                .add("id_fcm", id_fcm)
                .add("ver_app", ver_app)
                .add("lat", lat)
                .add("lon", lon)
                .add("accuracy", accuracy)
                .add("speed", speed)
                .build();

        //Создаём запрос данных на сервер
        Request request = new Request.Builder()
                .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/login")
                .post(formBody)
                .build();

        // enqueue returns at once and the callbacks run on an OkHttp background thread, which is
        // why every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EnableForm();
                        Snackbar.make(coordLayout, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                });

                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // On a non-2xx status the form is unlocked and a message shown, then the response
                // is closed and an IOException is thrown out of the callback.
                if (!response.isSuccessful()) {

                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EnableForm();
                            Snackbar.make(coordLayout, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });

                    response.close();
                    throw new IOException("Unexpected code " + response);


                }

                try {
                    // The body is read and parsed on the background thread; malformed JSON lands
                    // in the outer catch.
                    final JSONObject c = new JSONObject(response.body().string());

                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // The boolean "app" decides success. A missing key such as "sid"
                                // or "phone" throws JSONException into the inner catch, and keys
                                // saved before that point stay written.
                                if (c.getBoolean("app")) {

                                    mPreferences.saveString(LoginActivity.this, "sid", c.getString("sid"));
                                    mPreferences.saveString(LoginActivity.this, "login", TextLogin_);
                                    mPreferences.saveString(LoginActivity.this, "password", TextPassword_);

                                    // The encrypted copy is stored only when the sensor is READY;
                                    // onResume relies on "password_encode" being non-empty to
                                    // offer fingerprint login later.
                                    if (FingerprintUtils.isSensorStateAt(FingerprintUtils.mSensorState.READY, LoginActivity.this)) {
                                        String passwordEncode = CryptoUtils.encode(TextPassword_);
                                        mPreferences.saveString(LoginActivity.this,"password_encode", passwordEncode);
                                    }

                                    mPreferences.saveString(LoginActivity.this, "name", c.getString("name"));
                                    mPreferences.saveString(LoginActivity.this, "email", c.getString("email"));
                                    mPreferences.saveString(LoginActivity.this, "id_android", id_android);
                                    mPreferences.saveString(LoginActivity.this, "id_fcm", id_fcm);
                                    mPreferences.saveString(LoginActivity.this, "phone", c.getString("phone"));
                                    mPreferences.saveString(LoginActivity.this, "checkpass", checkedCheckPassw);
                                    mPreferences.saveString(LoginActivity.this, "company_name", c.getString("company_name"));
                                    mPreferences.saveString(LoginActivity.this, "company_address", c.getString("company_address"));
                                    mPreferences.saveString(LoginActivity.this, "company_lat", c.getString("company_lat"));
                                    mPreferences.saveString(LoginActivity.this, "company_lon", c.getString("company_lon"));
                                    // Company coordinates replace the stored location that Login
                                    // sends with the next request.
                                    mPreferences.saveString(LoginActivity.this, "lat", c.getString("company_lat"));
                                    mPreferences.saveString(LoginActivity.this, "lon", c.getString("company_lon"));
                                    mPreferences.saveString(LoginActivity.this, "ver_app", ver_app);

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // finish removes the login screen, so back from MainActivity
                                    // does not return here.
                                    finish();

                                }else{
                                    // Already on the UI thread here; the server's "msg" text is
                                    // shown, and if that key is missing, only the stack trace is
                                    // printed.
                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EnableForm();
                                                try {
                                                Snackbar.make(coordLayout, c.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EnableForm();
                                        Snackbar.make(coordLayout, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }

                    });
                } catch (JSONException e) {

                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EnableForm();
                            Snackbar.make(coordLayout, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            e.printStackTrace();
                        }
                    });
                }
            }
        });
          }

    /**
     * Returns without any message unless the sensor is READY. When getCryptoObject returns null,
     * only a toast appears and no helper is created, so onStop has nothing to cancel.
     */
    private void prepareSensor(){

        if (!FingerprintUtils.isSensorStateAt(FingerprintUtils.mSensorState.READY, this)) {
            return;
        }

        FingerprintManagerCompat.CryptoObject cryptoObject = CryptoUtils.getCryptoObject();
        if (cryptoObject != null) {
            mFingerprintHelper = new FingerprintHelper(LoginActivity.this);
            // Listening starts before the toast and the fingerprint icon are shown.
            mFingerprintHelper.startAuth(cryptoObject);

            Toast.makeText(this, "Доступен вход по отпечатку пальца", Toast.LENGTH_LONG).show();
            iv_fingerprint.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(this, "new fingerprint enrolled. enter pin again", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * One fingerprint session: startAuth creates a fresh CancellationSignal each time and passes
     * this helper as the callback, and cancel uses that signal to stop the session.
     */
    public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

        private Context mContext;
        private CancellationSignal mCancellationSignal;

        FingerprintHelper(Context context) {
            mContext = context;
        }

        void startAuth(FingerprintManagerCompat.CryptoObject cryptoObject) {
            mCancellationSignal = new CancellationSignal();
            // Passes 0 as flags and a null handler, with the crypto object whose cipher is
            // returned in onAuthenticationSucceeded.
            FingerprintManagerCompat.from(mContext).authenticate(cryptoObject, 0, mCancellationSignal, this, null);
        }

        void cancel() {
            // Calling cancel before startAuth does nothing, since no signal exists yet.
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Errors and hints from the framework are shown as short toasts with the
            // system-supplied text.
            Toast.makeText(mContext, errString, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Toast.makeText(mContext, helpString, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // The cipher unlocked by the recognised fingerprint decrypts the password that the
            // login response callback stored under "password_encode".
            Cipher cipher = result.getCryptoObject().getCipher();
            String pasword = CryptoUtils.decode(mPreferences.loadString(LoginActivity.this, "password_encode"), cipher);

            // Login reads the password field, so the decrypted text must be placed there before
            // the call.
            TextPassword.setText(pasword);

            try {
                Login();
            } catch (Exception e) {
                // Exceptions thrown by Login are reported with a toast here instead of reaching
                // the framework callback.
                Toast.makeText(LoginActivity.this, "Произошла ошибка обработки данных.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

        @Override
        public void onAuthenticationFailed() {
            // Called for a finger that was read but not recognised; the user is asked to try
            // again.
            Toast.makeText(mContext, "Ошибка, попробуйте ещё раз", Toast.LENGTH_SHORT).show();

        }
    }

}
