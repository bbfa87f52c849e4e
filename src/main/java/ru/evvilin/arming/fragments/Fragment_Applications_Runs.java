/*
 * Shows the user's completed requests as a refreshable card list and opens a detail screen for a
 * tapped card. On resume or a swipe-down, onRefresh calls show_app_run, which posts the stored
 * credentials to /app/list_app_run through an asynchronous OkHttp call, parses the JSON reply into
 * DataApplicationsRuns rows and installs a fresh AdapterApplicationsRuns. Tapping a card swaps the
 * list for a loading indicator and calls get_app_info, which posts the same credentials plus the
 * request id to /app/get_app_info and launches ApplicationInfoRunsActivity with the reply copied
 * into intent extras. All of these share the view fields looked up in onActivityCreated and the
 * activity set in onAttach, and network callbacks reach the views only through runOnUiThread.
 */
package ru.evvilin.arming.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evvilin.arming.ApplicationInfoRunsActivity;
import ru.evvilin.arming.MainActivity;
import ru.evvilin.arming.R;
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;

public class Fragment_Applications_Runs extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host activity captured in onAttach, used for preferences, view lookups and runOnUiThread
     * from network callbacks. It is only assigned when the context is an Activity.
     */
    Activity activity;
    /**
     * Anchor view for every Snackbar shown by this fragment.
     */
    RelativeLayout content_main;
    RecyclerView mRVRuns;
    TextView text_loading;
    ImageView image_loading;
    /**
     * Unlike the other views, this one is looked up in the fragment's own view rather than through
     * the activity.
     */
    SwipeRefreshLayout swipe_container;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_applications_runs, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) activity).getSupportActionBar().setSubtitle("Выполненные заявки");

        // These views are found through the activity, so they can belong either to the host layout
        // or to the fragment's inflated view, which is already attached by this point.
        content_main = activity.findViewById(R.id.content_main);
        mRVRuns = activity.findViewById(R.id.Applications_Runs_List);
        text_loading = activity.findViewById(R.id.text_loading);
        image_loading = activity.findViewById(R.id.image_loading);
        // Loads the loading drawable into image_loading through an android.resource URI built from
        // the package name and the resource id.
        Ion.with(image_loading).load("android.resource://ru.evvilin.arming/" + R.drawable.loading);
        swipe_container = getView().findViewById(R.id.swipe_container);
        // Registers this fragment so a swipe-down gesture calls onRefresh.
        swipe_container.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to the list state that a card tap replaced with the loading indicator, so
        // returning from the detail screen shows the list again before it is refetched.
        swipe_container.setVisibility(View.VISIBLE);
        text_loading.setVisibility(View.GONE);
        image_loading.setVisibility(View.GONE);
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

        // The spinner is started before the connectivity check. The offline branch stops it here,
        // and on the online path it is stopped inside the response handling.
        swipe_container.setRefreshing(true);
        if (!Tools.isOffline(getActivity())) {
            try {
                // show_app_run only builds and enqueues the request, so this catch sees setup
                // errors only, never errors raised later in the network callbacks.
                show_app_run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            swipe_container.setRefreshing(false);
            Snackbar.make(content_main, "Нет соединения с интернетом!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    /**
     * Fetches the completed request list for the stored account and rebuilds the adapter from the
     * reply. Returns right after enqueueing, and the results arrive on an OkHttp background
     * thread.
     */
    public void show_app_run() throws Exception {

        OkHttpClient client = new OkHttpClient();

        // All four values come from stored preferences and are sent with every list request.
        String login = mPreferences.loadString(activity, "login");
        String password = mPreferences.loadString(activity, "password");
        String id_fcm = mPreferences.loadString(activity, "id_fcm");
        String id_android = mPreferences.loadString(activity, "id_android");

        // The password is sent through Tools.HashMD5, while the other three values are sent as
        // stored.
        RequestBody formBody = new FormBody.Builder()
                .add("login", login)
                .add("password", Tools.HashMD5(password))
                .add("id_android", id_android)
                .add("id_fcm", id_fcm)
                .build();

        Request request = new Request.Builder()
                .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/list_app_run")
                .post(formBody)
                .build();

        // enqueue runs the call off the main thread, which is why every view change below is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // For a non-2xx status, the response is closed before throwing. The IOException
                // goes back to OkHttp's dispatcher, not to the caller, which returned long ago.
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                try {
                    // The body is read and parsed on the background thread. Malformed JSON lands
                    // in the outer catch at the end of this method without touching the views off
                    // the main thread.
                    final JSONObject json = new JSONObject(response.body().string());
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // A new list is built on every refresh and replaces the previous
                            // adapter wholesale.
                            List<DataApplicationsRuns> data = new ArrayList<>();
                            try {
                                // When "app" is true, rows come from "list_app". When it is false,
                                // the server's "msg" is shown and an empty list is still
                                // installed, so the old entries are cleared and the spinner stops.
                                if (json.getBoolean("app")) {
                                    JSONArray Arr_BD = json.getJSONArray("list_app");
                                    // Every element must carry all five keys. A missing key throws
                                    // JSONException, and the whole list is abandoned rather than
                                    // shown partly.
                                    for (int i = 0; i < Arr_BD.length(); i++) {
                                        JSONObject c_json = Arr_BD.getJSONObject(i);
                                        DataApplicationsRuns current = new DataApplicationsRuns();
                                        current.IDApp = c_json.getInt("id_app");
                                        current.DateTimeApp = c_json.getString("datetime");
                                        current.ObjectApp = c_json.getString("object");
                                        current.NameApp = c_json.getString("name");
                                        current.AdressApp = c_json.getString("address");
                                        data.add(current);
                                    }
                                } else
                                    Snackbar.make(content_main, json.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                // This already runs on the UI thread, so Activity.runOnUiThread
                                // executes the runnable at once and the order of steps is kept.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        swipe_container.setRefreshing(false);
                                        AdapterApplicationsRuns adapter = new AdapterApplicationsRuns(activity, data);
                                        mRVRuns.setAdapter(adapter);
                                        // A new LinearLayoutManager is set along with each new
                                        // adapter.
                                        mRVRuns.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                });
                            } catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        swipe_container.setRefreshing(false);
                                        Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            swipe_container.setRefreshing(false);
                            Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One card's data, filled from the JSON keys id_app, datetime, object, name and address.
     */
    class DataApplicationsRuns {
        int IDApp;
        String DateTimeApp;
        String ObjectApp;
        String NameApp;
        String AdressApp;
    }

    /**
     * Adapter with a single card layout over the given list. It is an inner class so its click
     * handlers can reach the fragment's views and start the detail request.
     */
    class AdapterApplicationsRuns extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        /**
         * The constructor keeps a reference to the list it is given, not a copy.
         */
        private List<DataApplicationsRuns> data = Collections.emptyList();

        AdapterApplicationsRuns(Context context, List<DataApplicationsRuns> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cardview_applications_runs, parent, false);
            return new MyHolder(view);
        }

        /**
         * Caches the card and its four text views from cardview_applications_runs, so binding does
         * no view lookups.
         */
        private class MyHolder extends RecyclerView.ViewHolder {
            TextView IDAppDateTime;
            TextView ObjectApp;
            TextView NameApp;
            TextView AdressApp;
            CardView cardview;

            MyHolder(View itemView) {
                super(itemView);
                cardview = itemView.findViewById(R.id.cardview);
                IDAppDateTime = itemView.findViewById(R.id.IDAppDateTime);
                ObjectApp = itemView.findViewById(R.id.ObjectApp);
                NameApp = itemView.findViewById(R.id.NameApp);
                AdressApp = itemView.findViewById(R.id.AdressApp);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;
            // Kept final so the listeners below capture this row's data. They are set again on
            // every bind, so a recycled holder always acts on its current row.
            final DataApplicationsRuns current = data.get(position);

            // For example, IDApp 15 with datetime text X gives "Заявка № 15 от X".
            myHolder.IDAppDateTime.setText("Заявка № " + current.IDApp + " от " + current.DateTimeApp);
            myHolder.ObjectApp.setText("Объект № " + current.ObjectApp);
            myHolder.NameApp.setText(current.NameApp);
            myHolder.AdressApp.setText(current.AdressApp);
            myHolder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the list behind the loading indicator until get_app_info finishes. The
                    // error paths restore it, and after a successful launch onResume restores it
                    // when the user comes back.
                    swipe_container.setVisibility(View.GONE);
                    text_loading.setVisibility(View.VISIBLE);
                    image_loading.setVisibility(View.VISIBLE);
                    try {
                        get_app_info(current.IDApp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            myHolder.cardview.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Long press shows the address as a toast. Returning true consumes the event,
                    // so the tap handler does not also run.
                    Toast.makeText(getActivity(), current.AdressApp, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        /**
         * Requests full details for one request id and opens ApplicationInfoRunsActivity with
         * them. Every failure path shows the list again and hides the loading views.
         */
        void get_app_info(final int id) throws Exception {
            // Offline, the loading state set by the tap is undone at once and no request is made.
            if (Tools.isOffline(getActivity())) {
                swipe_container.setVisibility(View.VISIBLE);
                text_loading.setVisibility(View.GONE);
                image_loading.setVisibility(View.GONE);
                Toast.makeText(activity, "Нет соединения с интернетом!", Toast.LENGTH_SHORT).show();
                return;
            }
            OkHttpClient client = new OkHttpClient();

            String login = mPreferences.loadString(activity, "login");
            String password = mPreferences.loadString(activity, "password");
            String id_fcm = mPreferences.loadString(activity, "id_fcm");
            String id_android = mPreferences.loadString(activity, "id_android");

            RequestBody formBody = new FormBody.Builder()
                    .add("login", login)
                    .add("password", Tools.HashMD5(password))
                    .add("id_android", id_android)
                    .add("id_fcm", id_fcm)
                    .add("id_app", String.valueOf(id))
                    .build();

            Request request = new Request.Builder()
                    .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/get_app_info")
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            swipe_container.setVisibility(View.VISIBLE);
                            text_loading.setVisibility(View.GONE);
                            image_loading.setVisibility(View.GONE);
                            Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // As in show_app_run, a non-2xx reply restores the list, closes the response
                    // and throws back to OkHttp.
                    if (!response.isSuccessful()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                swipe_container.setVisibility(View.VISIBLE);
                                text_loading.setVisibility(View.GONE);
                                image_loading.setVisibility(View.GONE);
                                Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        });
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        final JSONObject json = new JSONObject(response.body().string());
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // When "app" is false, nothing opens, the list is restored and
                                    // a generic error is shown in place of any server message.
                                    if (json.getBoolean("app")) {
                                        // Fragment.startActivity throws IllegalStateException when
                                        // the fragment is detached, so the launch is skipped if it
                                        // was removed while the request ran. The transition call
                                        // below still runs.
                                        if (isAdded()) {
                                            Intent i = new Intent(activity, ApplicationInfoRunsActivity.class);
                                            // Every key read here must be present, or
                                            // JSONException sends control to the catch, which
                                            // restores the list. status_app is put as an int
                                            // extra, and every other value as a string.
                                            i.putExtra("id_app", json.getString("id_app"));
                                            i.putExtra("datetime", json.getString("datetime"));
                                            i.putExtra("object", json.getString("object"));
                                            i.putExtra("name", json.getString("name"));
                                            i.putExtra("address", json.getString("address"));
                                            i.putExtra("type", json.getString("type"));
                                            i.putExtra("engineer_run", json.getString("engineer_run"));
                                            i.putExtra("comment", json.getString("comment"));
                                            i.putExtra("requires_an_object_run", json.getString("requires_an_object_run"));
                                            i.putExtra("comment_run", json.getString("comment_run"));
                                            i.putExtra("datetime_start_run", json.getString("datetime_start_run"));
                                            i.putExtra("datetime_stop_run", json.getString("datetime_stop_run"));
                                            i.putExtra("engineer_comment", json.getString("engineer_comment"));
                                            i.putExtra("status_read", json.getString("status_read"));
                                            i.putExtra("status_app", json.getInt("status_app"));
                                            i.putExtra("control_panel", json.getString("control_panel"));
                                            i.putExtra("sim1", json.getString("sim1"));
                                            i.putExtra("sim2", json.getString("sim2"));
                                            i.putExtra("c_radio", json.getString("c_radio"));
                                            i.putExtra("c_eth", json.getString("c_eth"));
                                            i.putExtra("c_gprs", json.getString("c_gprs"));
                                            i.putExtra("c_gsm", json.getString("c_gsm"));
                                            i.putExtra("c_sms", json.getString("c_sms"));
                                            // The loading views stay visible during the launch.
                                            // onResume resets them when this fragment returns.
                                            startActivity(i);
                                        }
                                        // Applies the slide animation to the activity change just
                                        // started.
                                        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    } else
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                swipe_container.setVisibility(View.VISIBLE);
                                                text_loading.setVisibility(View.GONE);
                                                image_loading.setVisibility(View.GONE);
                                                Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                            }
                                        });
                                } catch (JSONException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            swipe_container.setVisibility(View.VISIBLE);
                                            text_loading.setVisibility(View.GONE);
                                            image_loading.setVisibility(View.GONE);
                                            Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                            e.printStackTrace();
                                        }
                                    });
                                }
                            }
                        });
                    } catch (JSONException e) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                swipe_container.setVisibility(View.VISIBLE);
                                text_loading.setVisibility(View.GONE);
                                image_loading.setVisibility(View.GONE);
                                Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                e.printStackTrace();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The card count is the size of the list passed to the constructor.
            return data.size();
        }
    }
}
