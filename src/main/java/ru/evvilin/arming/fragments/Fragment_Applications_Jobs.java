/*
 * Shows the user's in-work applications as a card list inside the main activity, and opens one
 * application's detail screen when its card is tapped. On each resume or swipe-to-refresh, the
 * fragment posts the stored login, hashed password and device ids to the list endpoint with
 * OkHttp. It parses the JSON reply into DataApplicationsJobs records, updates a counter badge in
 * the navigation drawer and hands the records to AdapterApplicationsJob. Tapping a card hides the
 * list behind a loading indicator and posts to the info endpoint; a good reply launches
 * InfoAppJobTabActivity with the fields as extras, and onResume restores the list on return.
 * Network callbacks run off the UI thread, so every view change goes through
 * activity.runOnUiThread.
 */
package ru.evvilin.arming.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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

import ru.evvilin.arming.MainActivity;
import ru.evvilin.arming.R;
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;

public class Fragment_Applications_Jobs extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host activity captured in onAttach; every preference read, view lookup, UI-thread hop and
     * adapter construction below goes through it.
     */
    Activity activity;
    RelativeLayout content_main;
    RecyclerView mRVJobs;
    SwipeRefreshLayout swipe_container;
    ImageView image_loading;
    TextView text_loading;
    NavigationView navigationView;
    /**
     * Action view of the in-work menu item in the drawer, reused as a text badge that shows the
     * application counts from the list reply.
     */
    TextView BadgeAppJob;

    public Fragment_Applications_Jobs() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored only when the context is an Activity, because the rest of the
        // fragment casts it or calls Activity-only methods such as runOnUiThread and findViewById.
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is not attached here (attachToRoot is false); the fragment manager
        // adds it to the container, which is why the views are looked up later from the activity.
        return inflater.inflate(R.layout.fragment_applications_jobs, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the activity's view tree exists, so the activity-level findViewById calls
        // below can reach both the drawer and this fragment's own views.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) activity).getSupportActionBar().setSubtitle("Заявки в работе");
        navigationView = activity.findViewById(R.id.nav_view);
        // The menu item must have a TextView set as its action view, otherwise this cast fails;
        // the badge is styled once here and only its text changes afterwards.
        BadgeAppJob=(TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_app_in_jobs));
        BadgeAppJob.setGravity(Gravity.CENTER_VERTICAL);
        BadgeAppJob.setTypeface(null, Typeface.BOLD_ITALIC);
        BadgeAppJob.setTextColor(getResources().getColor(R.color.colorAccent));
        content_main= activity.findViewById(R.id.content_main);
        mRVJobs = activity.findViewById(R.id.Applications_Jobs_List);
        text_loading = activity.findViewById(R.id.text_loading);
        image_loading = activity.findViewById(R.id.image_loading);
        // Ion loads the loading drawable through an android.resource URI built from the package
        // name and the resource id, so the image view can show it while an application is being
        // fetched.
        Ion.with(image_loading).load("android.resource://ru.evvilin.arming/" + R.drawable.loading);
        swipe_container = activity.findViewById(R.id.swipe_container);
        // Registers this fragment so that a pull-down gesture calls onRefresh.
        swipe_container.setOnRefreshListener(this);
    }

    /**
     * Single entry point for reloading the list, called both by the swipe gesture and from
     * onResume; it turns the spinner on itself so the programmatic call shows it too.
     */
    @Override
    public void onRefresh() {
        swipe_container.setRefreshing(true);
        // When offline no request is sent; the spinner is stopped at once and a Snackbar explains
        // why, so the list keeps whatever it showed before.
        if(Tools.isOffline(getActivity())){
            swipe_container.setRefreshing(false);
            Snackbar.make(content_main, "Нет соединения с интернетом!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else {
            try {
                show_app_job();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Restores the list view that a card tap hid behind the loading indicator, so coming back
        // from the detail activity shows the list again before it is reloaded.
        super.onResume();
        swipe_container.setVisibility(View.VISIBLE);
        text_loading.setVisibility(View.GONE);
        image_loading.setVisibility(View.GONE);
        // Every resume triggers a fresh request, so counts and read states changed on the detail
        // screen appear when the user comes back.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds a form with four stored preference values, posts it asynchronously and returns at
     * once; the reply is handled in the Callback below on an OkHttp thread. Each of its outcome
     * paths (network failure, non-2xx status, bad JSON, good reply) ends by calling
     * setRefreshing(false) on the UI thread.
     */
    public void show_app_job() throws Exception {
        // A new client is created on each call, so no connection pool or configuration is shared
        // between refreshes.
        OkHttpClient client = new OkHttpClient();
        final String login=mPreferences.loadString(activity,"login");
        final String password=mPreferences.loadString(activity,"password");
        final String id_fcm=mPreferences.loadString(activity,"id_fcm");
        final String id_android=mPreferences.loadString(activity,"id_android");
        // The password is sent as the output of Tools.HashMD5, not as stored; the server must
        // expect the same form.
        RequestBody formBody = new FormBody.Builder()
                .add("login", login)
                .add("password", Tools.HashMD5(password))
                .add("id_android", id_android)
                .add("id_fcm", id_fcm)
                .build();
        final Request request = new Request.Builder()
                .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/list_app_job")
                .post(formBody)
                .build();
        // enqueue runs the call on a background thread, so neither callback may touch views
        // directly; each one posts its UI work to the activity.
        client.newCall(request).enqueue(new Callback() {
            // Transport-level failure such as no route or timeout: stop the spinner and show the
            // generic data error.
            @Override public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipe_container.setRefreshing(false);
                        Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                });
                e.printStackTrace();
            }
            @Override public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-2xx status: the body is never read, so the response is closed before
                // throwing to release its connection back to OkHttp.
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipe_container.setRefreshing(false);
                            Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    try {
                        // The body is read and parsed here on the background thread; only the
                        // already-parsed JSONObject is handed to the UI thread.
                        final JSONObject json = new JSONObject(response.body().string());
                        activity.runOnUiThread(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                // Records are collected into a fresh list; if any field is
                                // missing, a JSONException skips the adapter swap, and the list
                                // keeps its previous contents.
                                List<DataApplicationsJobs> data=new ArrayList<>();
                                try {
                                    // The app flag tells a successful listing from a refusal; when
                                    // false the server's msg text is shown, and an empty list is
                                    // still installed below.
                                    boolean app = json.getBoolean("app");
                                    if(app) {
                                        // Badge rule, compared as strings: count_true "5" with
                                        // count_false "2" gives "5 / 2 ", count_false "0" with
                                        // count_true "3" gives "3 ", and both "0" clears the
                                        // badge.
                                        if(!(json.getString("count_false").equals("0"))){
                                            BadgeAppJob.setText(json.getString("count_true") + " / " + json.getString("count_false") + " ");
                                        }else if(!(json.getString("count_true").equals("0"))){
                                            BadgeAppJob.setText(json.getString("count_true") + " ");
                                        }else
                                            BadgeAppJob.setText("");

                                        // id_app and status_app are read with getInt and the rest
                                        // with getString, so a non-numeric id or status aborts the
                                        // whole list through the catch below.
                                        JSONArray jsonArray=json.getJSONArray("list_app");
                                        for(int i=0;i<jsonArray.length();i++){
                                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                                            DataApplicationsJobs c=new DataApplicationsJobs();
                                            c.IDApp = jsonObject.getInt("id_app");
                                            c.StatusApp = jsonObject.getInt("status_app");
                                            c.DateTimeApp = jsonObject.getString("datetime");
                                            c.ObjectApp = jsonObject.getString("object");
                                            c.NameApp = jsonObject.getString("name");
                                            c.AdressApp = jsonObject.getString("address");
                                            c.StatusReadApp = jsonObject.getString("status_read");

                                            data.add(c);
                                        }
                                    }else{
                                        Snackbar.make(content_main,json.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    }
                                    // This code already runs on the UI thread, where runOnUiThread
                                    // executes the runnable immediately, so the adapter swap
                                    // happens synchronously right after parsing.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipe_container.setRefreshing(false);
                                            // A new adapter and layout manager are built on every
                                            // refresh rather than updating the old adapter's data.
                                            AdapterApplicationsJob adapter = new AdapterApplicationsJob(activity, data);
                                            mRVJobs.setAdapter(adapter);
                                            mRVJobs.setLayoutManager(new LinearLayoutManager(activity));
                                        }});
                                } catch (final JSONException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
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
                        // Reached when the body is not valid JSON at all; handled the same way as
                        // the other failures.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipe_container.setRefreshing(false);
                                Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }}});
    }

    /**
     * Inner (non-static) adapter so that its click handler and get_app_info can reach the
     * fragment's loading views, swipe container and host activity.
     */
    class AdapterApplicationsJob extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private LayoutInflater inflater;
        /**
         * Starts as an empty list so getItemCount is defined before the constructor replaces it;
         * the list passed in is kept by reference.
         */
        private List<DataApplicationsJobs> data= Collections.emptyList();

        AdapterApplicationsJob(Context context, List<DataApplicationsJobs> data){
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return  data.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cardview_applications_jobs, parent, false);
            // Each card view is wrapped in a MyHolder, which looks up its child views once so
            // binding does not search the tree again.
            return new MyHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final MyHolder myHolder= (MyHolder) holder;
            // The record is captured as final so the click listener created below opens the
            // application bound at this moment.
            final DataApplicationsJobs current=data.get(position);

            myHolder.IDAppDateTime.setText("Заявка № "+current.IDApp+" от "+current.DateTimeApp);
            myHolder.ObjectApp.setText("Объект № "+current.ObjectApp);
            myHolder.NameApp.setText(current.NameApp);
            myHolder.AdressApp.setText(current.AdressApp);
            // Status code 0, 1 or 2 picks a red, green or blue label; any other value sets neither
            // text nor color, leaving what the holder last showed.
            if (current.StatusApp==0){
                myHolder.StatusApp.setTextColor(Color.RED);
                myHolder.StatusApp.setText("Не в работе");
            }else if(current.StatusApp==1){
                myHolder.StatusApp.setTextColor(Color.GREEN);
                myHolder.StatusApp.setText("В работе");
            }else if(current.StatusApp==2){
                myHolder.StatusApp.setTextColor(Color.BLUE);
                myHolder.StatusApp.setText("Завершена");
            }
            // Only the exact string "false" marks an unread application, giving a red card with
            // white text and icon; any other value, including "true", uses the white card with
            // black text.
            if(current.StatusReadApp.equals("false")){
                myHolder.cardview.setCardBackgroundColor(Color.RED);
                myHolder.IDAppDateTime.setTextColor(Color.WHITE);
                myHolder.ObjectApp.setTextColor(Color.WHITE);
                myHolder.NameApp.setTextColor(Color.WHITE);
                myHolder.AdressApp.setTextColor(Color.WHITE);
                myHolder.AdressApp.setTextColor(Color.WHITE);
                myHolder.aciv.setColorFilter(Color.WHITE);
            }else{
                myHolder.cardview.setCardBackgroundColor(Color.WHITE);
                myHolder.IDAppDateTime.setTextColor(Color.BLACK);
                myHolder.ObjectApp.setTextColor(Color.BLACK);
                myHolder.NameApp.setTextColor(Color.BLACK);
                myHolder.AdressApp.setTextColor(Color.BLACK);
                myHolder.AdressApp.setTextColor(Color.BLACK);
                myHolder.aciv.setColorFilter(Color.BLACK);
            }

            // A new listener is attached on every bind, replacing the previous one on a recycled
            // card.
            myHolder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the list for the loading text and image until the detail request
                    // finishes; success leaves them showing, and onResume restores the list on
                    // return.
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
        }

        /**
         * Fetches the full record of one application by id and opens the detail activity with it.
         * Every failure path (offline, network error, non-2xx, bad JSON, app false) puts the list
         * back and hides the loading views.
         */
        void get_app_info(final int id_app) throws Exception {
            // Offline is checked before any request, showing a Toast instead of a Snackbar and
            // undoing the visibility change made by the click.
            if(Tools.isOffline(getActivity())){
                swipe_container.setVisibility(View.VISIBLE);
                text_loading.setVisibility(View.GONE);
                image_loading.setVisibility(View.GONE);
                Toast.makeText(activity,"Нет соединения с интернетом!",Toast.LENGTH_SHORT).show();
            }else {
                OkHttpClient client = new OkHttpClient();
                final String login = mPreferences.loadString(activity, "login");
                final String password = mPreferences.loadString(activity, "password");
                final String id_fcm = mPreferences.loadString(activity, "id_fcm");
                final String id_android = mPreferences.loadString(activity, "id_android");
                // Same credentials and device ids as the list request, plus the application id
                // converted to its decimal string.
                RequestBody formBody = new FormBody.Builder()
                        .add("login", login)
                        .add("password", Tools.HashMD5(password))
                        .add("id_android", id_android)
                        .add("id_fcm", id_fcm)
                        .add("id_app", String.valueOf(id_app))
                        .build();
                final Request request = new Request.Builder()
                        .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/get_app_info")
                        .post(formBody)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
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
                        if (!response.isSuccessful()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipe_container.setVisibility(View.VISIBLE);
                                    text_loading.setVisibility(View.GONE);
                                    image_loading.setVisibility(View.GONE);
                                    Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            });
                            // Closed before throwing for the same reason as in show_app_job: the
                            // unread body would otherwise hold its connection.
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        } else {
                            try {
                                // Parsed on the OkHttp thread; any field that is missing surfaces
                                // later as a JSONException inside the UI runnable.
                                final JSONObject json = new JSONObject(response.body().string());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            boolean app = json.getBoolean("app");
                                            if (app) {
                                                // startActivity on a fragment that is no longer
                                                // attached throws, so the launch is skipped if the
                                                // user left the screen while the request was
                                                // running.
                                                if (isAdded()) {
                                                    Intent j = new Intent(activity, InfoAppJobTabActivity.class);
                                                    // Every field is passed as a String extra except
                                                    // status_app, which goes as an int; the detail
                                                    // activity must read each key with the matching
                                                    // type.
                                                    j.putExtra("id_app", json.getString("id_app"));
                                                    j.putExtra("datetime", json.getString("datetime"));
                                                    j.putExtra("object", json.getString("object"));
                                                    j.putExtra("name", json.getString("name"));
                                                    j.putExtra("address", json.getString("address"));
                                                    j.putExtra("type", json.getString("type"));
                                                    j.putExtra("contact", json.getString("contact"));
                                                    j.putExtra("engineer_run", json.getString("engineer_run"));
                                                    j.putExtra("comment", json.getString("comment"));
                                                    j.putExtra("requires_an_object_run", json.getString("requires_an_object_run"));
                                                    j.putExtra("comment_run", json.getString("comment_run"));
                                                    j.putExtra("datetime_start_run", json.getString("datetime_start_run"));
                                                    j.putExtra("datetime_stop_run", json.getString("datetime_stop_run"));
                                                    j.putExtra("engineer_comment", json.getString("engineer_comment"));
                                                    j.putExtra("status_read", json.getString("status_read"));
                                                    j.putExtra("lat", json.getString("lat"));
                                                    j.putExtra("lon", json.getString("lon"));
                                                    j.putExtra("status_app",json.getInt("status_app"));
                                                    j.putExtra("control_panel",json.getString("control_panel"));
                                                    j.putExtra("sim1",json.getString("sim1"));
                                                    j.putExtra("sim2",json.getString("sim2"));
                                                    j.putExtra("c_radio",json.getString("c_radio"));
                                                    j.putExtra("c_eth",json.getString("c_eth"));
                                                    j.putExtra("c_gprs",json.getString("c_gprs"));
                                                    j.putExtra("c_gsm",json.getString("c_gsm"));
                                                    j.putExtra("c_sms",json.getString("c_sms"));
                                                    startActivity(j);
                                                }
                                                // Applies the slide-in animation to the activity
                                                // transition that startActivity has just begun.
                                                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                            } else {
                                                // A false app flag is treated as an error here: the
                                                // server's msg field is not shown, only the generic
                                                // data error.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        swipe_container.setVisibility(View.VISIBLE);
                                                        text_loading.setVisibility(View.GONE);
                                                        image_loading.setVisibility(View.GONE);
                                                        Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                                                .setAction("Action", null).show();
                                                    }
                                                });
                                            }

                                        } catch (final JSONException e) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipe_container.setVisibility(View.VISIBLE);
                                                    text_loading.setVisibility(View.GONE);
                                                    image_loading.setVisibility(View.GONE);
                                                    Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                                            .setAction("Action", null).show();
                                                }
                                            });
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipe_container.setVisibility(View.VISIBLE);
                                        text_loading.setVisibility(View.GONE);
                                        image_loading.setVisibility(View.GONE);
                                        Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                    }
                                });
                                e.printStackTrace();
                            }
                        }}});
            }
        }

        /**
         * Caches the views of one card layout; findViewById returns null for any id missing from
         * cardview_applications_jobs, and binding would then fail.
         */
        private class MyHolder extends RecyclerView.ViewHolder{
            CardView cardview;
            TextView IDAppDateTime;
            TextView ObjectApp;
            TextView NameApp;
            TextView AdressApp;
            TextView StatusApp;
            /**
             * Icon on the card whose color filter follows the read state, white on unread cards
             * and black otherwise.
             */
            AppCompatImageView aciv;
            MyHolder(View itemView) {
                super(itemView);
                cardview = itemView.findViewById(R.id.cardview);
                IDAppDateTime = itemView.findViewById(R.id.IDAppDateTime);
                ObjectApp = itemView.findViewById(R.id.ObjectApp);
                NameApp = itemView.findViewById(R.id.NameApp);
                AdressApp = itemView.findViewById(R.id.AdressApp);
                StatusApp=itemView.findViewById(R.id.StatusApp);
                aciv=itemView.findViewById(R.id.aciv);
            }
        }
    }

    /**
     * Plain record for one list row, filled from one element of list_app and read only by
     * onBindViewHolder.
     */
    class DataApplicationsJobs {
        int IDApp;
        /**
         * Numeric status from status_app; the adapter gives labels only to 0, 1 and 2.
         */
        int StatusApp;
        String DateTimeApp;
        String ObjectApp;
        String NameApp;
        String AdressApp;
        /**
         * Kept as the raw string from status_read; the adapter treats only the exact value "false"
         * as unread.
         */
        String StatusReadApp;
    }
}
