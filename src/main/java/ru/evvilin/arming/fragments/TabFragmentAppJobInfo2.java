/*
 * Lets a user view and edit the details of one job record and send the changes to the server. When
 * the host activity is created, the fragment reads the record from the activity's launch intent,
 * fills the text fields, and ticks each checkbox whose flag is "1". The on-screen save button and
 * the save menu item both call set_info. set_info checks connectivity, builds a form from the
 * stored login data and the current field values, and posts it asynchronously with OkHttp. The
 * server's reply, or any failure, is shown as a toast that is switched back to the UI thread,
 * since OkHttp callbacks run on a background thread. The activity captured in onAttach is used by
 * every later step, so the fragment must be hosted by an Activity.
 */
package ru.evvilin.arming.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvilin.arming.R;
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;

public class TabFragmentAppJobInfo2 extends Fragment {
    RelativeLayout coordLayout_;

    EditText EditControlPanel;
    EditText EditSim1;
    EditText EditSim2;
    CheckBox CheckRadio;
    CheckBox CheckEthernet;
    CheckBox CheckGprs;
    CheckBox CheckGsm;
    CheckBox CheckSms;
    EditText EditComment;
    Button btn_save;

    /**
     * These are the record's values as received from the launch intent. They seed the views once
     * and are not read again on save, except id_app, which identifies the record in the save
     * request.
     */
    String id_app;
    String control_panel;
    String sim1;
    String sim2;
    String c_radio;
    String c_eth;
    String c_gprs;
    String c_gsm;
    String c_sms;
    String engineer_comment;

    /**
     * Host activity, set in onAttach only when the context is an Activity. It is used for the
     * intent, view lookup, preferences, toasts and posting to the UI thread.
     */
    Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment, so the save menu item would never appear or be handled.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.tab_fragment_info_app_jobs2, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds this tab's items, including item_save handled in onOptionsItemSelected, to the
        // activity's menu.
        inflater.inflate(R.menu.menu_app_job2, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The record arrives through the host activity's intent, not through fragment arguments,
        // so every extra below comes from whatever started that activity.
        Intent intent = activity.getIntent();

        id_app = intent.getStringExtra("id_app");
        control_panel = intent.getStringExtra("control_panel");
        sim1 = intent.getStringExtra("sim1");
        sim2 = intent.getStringExtra("sim2");
        c_radio = intent.getStringExtra("c_radio");
        c_eth = intent.getStringExtra("c_eth");
        c_gprs = intent.getStringExtra("c_gprs");
        c_gsm = intent.getStringExtra("c_gsm");
        c_sms = intent.getStringExtra("c_sms");
        engineer_comment = intent.getStringExtra("engineer_comment");

        // Views are looked up through the activity's whole hierarchy, which by this callback
        // includes this fragment's inflated layout.
        EditControlPanel = activity.findViewById(R.id.control_panel);
        EditSim1 = activity.findViewById(R.id.sim1);
        EditSim2 = activity.findViewById(R.id.sim2);
        CheckRadio = activity.findViewById(R.id.radio);
        CheckEthernet = activity.findViewById(R.id.ethernet);
        CheckGprs = activity.findViewById(R.id.gprs);
        CheckGsm = activity.findViewById(R.id.gsm);
        CheckSms = activity.findViewById(R.id.sms);

        EditComment = activity.findViewById(R.id.comment);
        EditComment.setText(engineer_comment);
        EditControlPanel.setText(control_panel);
        EditSim1.setText(sim1);
        EditSim2.setText(sim2);

        // Flags arrive as strings. Only an exact "1" ticks a box; any other value, such as "0",
        // leaves the box in the state the layout gave it.
        if(c_radio.equals("1")) CheckRadio.setChecked(true);
        if(c_eth.equals("1")) CheckEthernet.setChecked(true);
        if(c_gprs.equals("1")) CheckGprs.setChecked(true);
        if(c_gsm.equals("1")) CheckGsm.setChecked(true);
        if(c_sms.equals("1")) CheckSms.setChecked(true);

        btn_save = activity.findViewById(R.id.btn_save);
        // Tapping the button saves the same way as the save menu item. Any exception thrown while
        // building the request is only printed.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    set_info();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        coordLayout_ = activity.findViewById(R.id.coordLayout_);
    }

    /**
     * Sends the edited record to /app/set_info. While Tools.isOffline reports no connection,
     * nothing is sent and a short toast is shown instead. The method returns as soon as the
     * request is queued, and the outcome arrives later in the callback.
     */
    public void set_info() throws Exception {
        if (Tools.isOffline(getActivity())){
            Toast.makeText(activity, "Нет соединения с интернетом!", Toast.LENGTH_SHORT).show();
        } else {


            // A new client is built on every save. enqueue runs the request on OkHttp's own
            // thread, not the caller's.
            OkHttpClient httpClient = new OkHttpClient();

            // Credentials and device identifiers come from mPreferences. The stored password is
            // sent only after passing through Tools.HashMD5.
            String login = mPreferences.loadString(activity, "login");
            String md5Qstring = mPreferences.loadString(activity, "password");
            String id_fcm = mPreferences.loadString(activity, "id_fcm");
            String id_android = mPreferences.loadString(activity, "id_android");
            // Checkbox states use the same encoding as the incoming extras: a ticked box becomes
            // "1" and an unticked box "0".
            String radio = CheckRadio.isChecked() ? "1" : "0";
            String ethernet = CheckEthernet.isChecked() ? "1" : "0";
            String gprs = CheckGprs.isChecked() ? "1" : "0";
            String gsm = CheckGsm.isChecked() ? "1" : "0";
            String sms = CheckSms.isChecked() ? "1" : "0";

            // Text is read from the views at the moment of saving, so the current contents of each
            // box are posted, not the values received from the intent.
            RequestBody formBody = new FormBody.Builder()
                    .add("login", login)
                    .add("password", Tools.HashMD5(md5Qstring))
                    .add("id_android", id_android)
                    .add("id_fcm", id_fcm)
                    .add("id_app", id_app)
                    .add("comment", EditComment.getText().toString())
                    .add("control_panel", EditControlPanel.getText().toString())
                    .add("sim1", EditSim1.getText().toString())
                    .add("sim2", EditSim2.getText().toString())
                    .add("c_radio", radio)
                    .add("c_eth", ethernet)
                    .add("c_gprs", gprs)
                    .add("c_gsm", gsm)
                    .add("c_sms", sms)
                    .build();


            Request request = new Request.Builder().url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/set_info").post(formBody).build();

            // Both callbacks run off the main thread, so each toast is posted with runOnUiThread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Произошла ошибка обработки данных.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // For a non-2xx status, no JSON is read. An error toast is shown, the response
                    // is closed, and an IOException is raised from onResponse.
                    if (!response.isSuccessful()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Произошла ошибка обработки данных.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {

                        try {
                            // body().string() reads the whole reply and closes it. The object is
                            // final so that the UI-thread runnable can read it.
                            final JSONObject json = new JSONObject(response.body().string());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The server's msg text is shown as is. If the key is
                                        // missing, the JSONException is only printed and no toast
                                        // appears.
                                        Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through the activity. item_save hides the keyboard first and then saves.
        // Every branch, including those two, still returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                break;
            case R.id.item_save:
                InputMethodManager imn = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view != null) {
                    // When nothing has focus there is no window token, and the keyboard step is
                    // skipped. HIDE_NOT_ALWAYS leaves the keyboard open if it was shown forcibly.
                    imn.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                try {
                    set_info();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
