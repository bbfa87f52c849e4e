/*
 * Loads and lists the events of one object, whose number comes from the host activity's intent
 * extra "object". A load starts once in onActivityCreated and again on each swipe-to-refresh.
 * onRefresh first checks connectivity, then show_event posts the credentials, the object number,
 * empty date bounds and two flags to /app/rep_event. The reply is handled on the UI thread: the
 * "event" array becomes DataReptmanSc rows, and a new AdapterReptmanSc colours each card by event
 * class and hides the date header when a row shares the previous row's date. The failure, error
 * and success paths of the callback each stop the refresh spinner.
 */
package ru.evvilin.arming.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evvilin.arming.R;
import ru.evvilin.arming.tools.EventColor;
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;

public class TabFragmentAppJobEvent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity saved in onAttach; all view lookups, preference reads and UI-thread posts go
     * through it.
     */
    Activity activity;

    /**
     * Object number read from the intent extra "object" and sent as number_object.
     */
    String object;
    SwipeRefreshLayout swipeLayout;
    RecyclerView mRVEvents;
    RelativeLayout content_main;

    /**
     * Date of the most recently parsed event, compared with each new row to decide whether that
     * row's date header shows; reset to null before every request.
     */
    String date_event_ = null;
    /**
     * Both flags are sent as the strings "true" or "false": checkedTest follows the check_test_app
     * preference, and show_event always sets checkedPartNumber to "false".
     */
    String checkedTest = "false";
    String checkedPartNumber = "false";

    public void onAttach(Context context){
        super.onAttach(context);
        if (context instanceof Activity){
            activity =(Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Opts into options-menu callbacks so onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.tab_fragment_event_object, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All three views are found through the activity, so main_layout, Reptman_Sc_List and
        // swipe_container must be findable there.
        content_main = activity.findViewById(R.id.main_layout);

        mRVEvents = activity.findViewById(R.id.Reptman_Sc_List);

        swipeLayout = activity.findViewById(R.id.swipe_container);
        // The listener and the object number are set before the first onRefresh, because onRefresh
        // drives the spinner and show_event sends object.
        swipeLayout.setOnRefreshListener(this);

        object = activity.getIntent().getStringExtra("object");
        // Starts the first load directly, with the same spinner behaviour as a swipe.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner goes on first; the offline branch turns it off at once, otherwise the
        // request callbacks do.
        swipeLayout.setRefreshing(true);
        if (Tools.isOffline(getActivity())) {
            swipeLayout.setRefreshing(false);
            Snackbar.make(content_main, "Нет соединения с интернетом!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            try {
                show_event();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home (up) item acts as Back, and the call then falls through to the superclass
            // result.
            case android.R.id.home:
                activity.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public  void show_event() throws Exception{
        // Raises only the read timeout to 30 seconds; the other timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        String login = mPreferences.loadString(activity, "login");
        String password = mPreferences.loadString(activity, "password");
        String id_fcm = mPreferences.loadString(activity, "id_fcm");
        String id_android = mPreferences.loadString(activity, "id_android");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference is read on each load, so changing it takes effect on the next refresh.
        if (sharedPref.getBoolean("check_test_app", false)) {checkedTest = "true"; }
        else { checkedTest = "false"; }
        checkedPartNumber = "false";

        // Reset so the first event of a new list always shows its date header, even when it
        // matches the last date of the previous load; equals(null) is false.
        date_event_ = null;

        // The date bounds are sent as empty strings.
        FormBody formBody = new FormBody.Builder()
                .add("login", login)
                .add("password", Tools.HashMD5(password))
                .add("id_android", id_android)
                .add("id_fcm", id_fcm)
                .add("number_object", object)
                .add("DateTimeFrom", "")
                .add("DateTimeTo", "")
                .add("checkedTest", checkedTest)
                .add("checkedPartNumber", checkedPartNumber)
                .build();
        Request request = new Request.Builder()
                .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/rep_event")
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        Snackbar.make(content_main, "Ошибка загрузки данных!", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // For a non-2xx status the spinner is stopped, the Snackbar posted and the
                // response closed; the thrown IOException then ends the callback before the body
                // is read.
                if (!response.isSuccessful()){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                            Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    });
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                try {
                    // Only the raw text is parsed on the network thread; reading fields happens in
                    // the UI runnable, so a malformed body and a missing field are caught in
                    // different places.
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final List<DataReptmanSc> data = new ArrayList<>();
                            try {
                                boolean app = jsonObject.getBoolean("app");
                                if (app){
                                    // Every element must have all the keys read below; one missing
                                    // key throws JSONException, skips the adapter update and keeps
                                    // the previous list.
                                    JSONArray jsonArray_event = jsonObject.getJSONArray("event");
                                    for (int i =0; i<jsonArray_event.length(); i++) {
                                        JSONObject dataObject = jsonArray_event.getJSONObject(i);

                                        // Example: rows whose dates are A, A, B get "false",
                                        // "true", "false", so only the second row hides its date
                                        // header.
                                        String date_event_vis = "false";
                                        if (dataObject.getString("date_event").equals(date_event_)){
                                            date_event_vis = "true"; }
                                        // Updated after the comparison so that each row is
                                        // compared with the one just before it; the server's order
                                        // therefore decides the grouping.
                                        date_event_ = dataObject.getString("date_event");

                                        DataReptmanSc current = new DataReptmanSc();
                                        current.date_event_vis = date_event_vis;
                                        // The shown date joins date_event and date_weekday with a
                                        // space, while the comparison above uses date_event alone.
                                        current.date_event = dataObject.getString("date_event")+" "+ dataObject.getString("date_weekday");
                                        current.time_event = dataObject.getString("time_event");
                                        current.DateTime = dataObject.getString("DateTime");
                                        current.EventCode = dataObject.getString("EventCode");
                                        current.EventClassName = dataObject.getString("EventClassName");
                                        current.PartNumber = dataObject.getString("PartNumber");
                                        current.ZoneUser = dataObject.getString("ZoneUser");
                                        current.EventDesc = dataObject.getString("EventDesc");
                                        current.SignalLevel = dataObject.getString("SignalLevel");
                                        current.RChannelName = dataObject.getString("RChannelName");
                                        data.add(current);
                                    }
                                } else {
                                    // This already runs on the UI thread, so the spinner stop is
                                    // only queued; the server's "msg" is shown, and the adapter
                                    // below is still replaced with the empty list.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeLayout.setRefreshing(false);
                                        }
                                    });
                                    Snackbar.make(content_main, jsonObject.getString("msg"), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                                // Queued for a later pass of the UI loop; a new adapter and layout
                                // manager on each load replace the old list completely.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeLayout.setRefreshing(false);
                                        AdapterReptmanSc adapter = new AdapterReptmanSc(activity, data);
                                        mRVEvents.setAdapter(adapter);
                                        mRVEvents.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                });
                            } catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeLayout.setRefreshing(false);
                                        Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                            // Reached when the body text is not valid JSON; the exception's text
                            // is appended to the message.
                            Snackbar.make(content_main, "Ошибка загрузки данных! "+ String.valueOf(e), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            e.printStackTrace();
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds event rows to cardview_reptman_event cards, holding the list given to the constructor.
     */
    private class AdapterReptmanSc extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        private LayoutInflater inflater;
        private List<DataReptmanSc> data = Collections.emptyList();

        AdapterReptmanSc(Context context, List<DataReptmanSc> data){
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cardview_reptman_event, parent,false);
            return new MyHolder(view);
        }

        /**
         * Every visual property (texts, colours, header visibility) is set on each bind, because
         * recycled holders keep whatever the previous row set.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;

            final DataReptmanSc current = data.get(position);

            myHolder.date_event.setText(current.date_event);
            myHolder.EventCode.setText(current.EventCode);
            myHolder.EventDesc.setText(current.EventDesc);
            myHolder.EventClassName.setText(current.EventClassName);
            myHolder.Time.setText(current.time_event);
            myHolder.RChannelName.setText(current.RChannelName);
            myHolder.PartNumber.setText(current.PartNumber);
            myHolder.ZoneUser.setText(current.ZoneUser);

            // цвета по классу события
            int back = EventColor.backgroundColor(current.EventClassName);
            int text = EventColor.textColor(current.EventClassName);

            // back and text are resource ids that EventColor picks from the event class;
            // getResources().getColor turns them into colours, and one text colour applies to all
            // text views except date_event.
            myHolder.cardView2.setCardBackgroundColor(getResources().getColor(back));
            myHolder.EventCode.setTextColor(getResources().getColor(text));
            myHolder.EventDesc.setTextColor(getResources().getColor(text));
            myHolder.EventClassName.setTextColor(getResources().getColor(text));
            myHolder.Time.setTextColor(getResources().getColor(text));
            myHolder.RChannelName.setTextColor(getResources().getColor(text));
            myHolder.PartNumber.setTextColor(getResources().getColor(text));
            myHolder.ZoneUser.setTextColor(getResources().getColor(text));

            // Дата событий
            if (current.date_event_vis.equals("true")){ myHolder.cardView1.setVisibility(View.GONE); }
            else{ myHolder.cardView1.setVisibility(View.VISIBLE); }



            myHolder.cardView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Returning true marks the long press as handled.
            myHolder.cardView2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private class MyHolder extends RecyclerView.ViewHolder{

            TextView date_event, EventCode, EventDesc, EventClassName, Time , PartNumber, RChannelName, ZoneUser;
            CardView cardView1, cardView2;

            MyHolder(View itemView) {
                super(itemView);

                cardView2 = itemView.findViewById(R.id.cardView2);

                // cardView1 is shown or hidden per row by date_event_vis, so its visibility is
                // reset on every bind.
                cardView1 = itemView.findViewById(R.id.cardView1);
                date_event = itemView.findViewById(R.id.date_event);

                EventCode = itemView.findViewById(R.id.EventCode);
                EventDesc = itemView.findViewById(R.id.EventDesc);
                EventClassName = itemView.findViewById(R.id.EventClassName);
                Time = itemView.findViewById(R.id.Time);
                // Field names and view ids differ: RChannelName goes into the view with id
                // ZoneNumber, PartNumber into ObjCustTitle and ZoneUser into ObjCustPhone1, which
                // any layout change must keep in step.
                RChannelName = itemView.findViewById(R.id.ZoneNumber);
                PartNumber = itemView.findViewById(R.id.ObjCustTitle);
                ZoneUser = itemView.findViewById(R.id.ObjCustPhone1);
            }
        }
    }

    /**
     * One event row; date_event_vis is "true" when the row shares the previous row's date_event
     * and "false" otherwise.
     */
    private class DataReptmanSc {
        String date_event_vis, date_event, time_event, DateTime, EventCode, EventClassName, PartNumber, ZoneUser, EventDesc, SignalLevel, RChannelName;
    }
}
