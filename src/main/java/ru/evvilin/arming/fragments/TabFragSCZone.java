/*
 * Shows the zones of the object whose number is held in TabFragSCEvent.string_no. Once the host
 * activity is created, and only if that number is non-empty, show_zone posts the saved credentials
 * and the number to the server's /app/rep_zone path with OkHttp, without blocking. The response
 * arrives on a network thread, so every view change is posted back with activity.runOnUiThread.
 * The "zone" array of the JSON reply becomes DataReptmanSc items, which AdapterReptmanSc binds
 * into the RecyclerView. A network failure, a non-2xx reply, a false "app" flag or a JSON error
 * each end in a Snackbar on content_main.
 */
package ru.evvilin.arming.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;

public class TabFragSCZone extends Fragment {
    /**
     * Set in onAttach and used for every view lookup, preference read and UI-thread post below; it
     * stays null if the context is not an Activity.
     */
    Activity activity;

    RelativeLayout content_main;
    RecyclerView mRVZones;

    /**
     * Keeps the host as an Activity because the views are later found with activity.findViewById,
     * not through the fragment's own view.
     */
    public void onAttach(Context context){
        super.onAttach(context);
        if (context instanceof Activity){
            activity =(Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_frag_sc_zone, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both views are looked up through the activity, so content_main and Reptman_Zone_List
        // must be findable from the activity's hierarchy when this runs.
        content_main = activity.findViewById(R.id.content_main);

        mRVZones = activity.findViewById(R.id.Reptman_Zone_List);

        // A null or empty number skips loading entirely, and the null test comes first so equals
        // is never called on null; exceptions from show_zone are only printed.
        if (TabFragSCEvent.string_no == null || TabFragSCEvent.string_no.equals("")) {
            // Ничего не делать
        } else {
            try {
                show_zone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public  void show_zone() throws Exception{
        // Expects string_no to be non-null, as onActivityCreated ensures; "" or "0" only shows a
        // Snackbar and no request is sent.
        if (TabFragSCEvent.string_no.equals("") || TabFragSCEvent.string_no.equals("0")) {
            Snackbar.make(content_main, "Номер объекта не может быть пустым или 0", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            // A new client is made for each call, with OkHttp's default timeouts.
            OkHttpClient client = new OkHttpClient();
            String login = mPreferences.loadString(activity, "login");
            String password = mPreferences.loadString(activity, "password");
            String id_fcm = mPreferences.loadString(activity, "id_fcm");
            String id_android = mPreferences.loadString(activity, "id_android");

            // The password is sent as Tools.HashMD5 of the stored value, and number_object carries
            // string_no as it is at call time.
            FormBody formBody = new FormBody.Builder()
                    .add("login", login)
                    .add("password", Tools.HashMD5(password))
                    .add("id_android", id_android)
                    .add("id_fcm", id_fcm)
                    .add("number_object", TabFragSCEvent.string_no)
                    .build();
            // The URL joins Const.SERVER_APP, a colon and Const.SERVER_PORT, then the
            // /app/rep_zone path.
            Request request = new Request.Builder()
                    .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/rep_zone")
                    .post(formBody)
                    .build();
            Call call = client.newCall(request);
            // enqueue returns at once; both callbacks run on an OkHttp background thread, which is
            // why each one posts to the UI thread before touching views.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                    activity.runOnUiThread (new Runnable() {
                        public void run() {
                            Snackbar.make(content_main, "Ошибка загрузки данных!", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // For a non-2xx status the Snackbar is posted, the response is closed and the
                    // thrown IOException ends the callback, so the body is never read.
                    if (!response.isSuccessful()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        });
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    try {
                        // Only the raw text is parsed here on the network thread; a malformed body
                        // lands in the outer catch, while missing or mistyped fields surface
                        // inside the UI runnable and land in the inner catch.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<DataReptmanSc> data = new ArrayList<>();
                                try {
                                    // A false "app" shows the server's "msg"; data stays empty but
                                    // the adapter is still replaced below, so the list on screen
                                    // is cleared.
                                    boolean app = jsonObject.getBoolean("app");
                                    if (app) {
                                        JSONArray jsonArray_zone = jsonObject.getJSONArray("zone");
                                        // Each element must have ZoneNumber, EventDesc and
                                        // ZoneEquip; a missing key throws JSONException, which
                                        // skips the adapter update, so the previous list stays.
                                        for (int i = 0; i < jsonArray_zone.length(); i++) {
                                            JSONObject dataObject = jsonArray_zone.getJSONObject(i);
                                            DataReptmanSc current = new DataReptmanSc();
                                            current.ZoneNumber = dataObject.getString("ZoneNumber");
                                            current.EventDesc = dataObject.getString("EventDesc");
                                            current.ZoneEquip = dataObject.getString("ZoneEquip");
                                            data.add(current);
                                        }
                                    } else {
                                        Snackbar.make(content_main, jsonObject.getString("msg"), Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                    }
                                    // This code already runs on the UI thread, so the nested post
                                    // only queues the adapter swap for a later pass of the main
                                    // loop; a fresh adapter and layout manager are set on every
                                    // load.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdapterReptmanSc adapterReptman = new AdapterReptmanSc(activity, data);
                                            mRVZones.setAdapter(adapterReptman);
                                            mRVZones.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    });
                                } catch (JSONException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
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
                                Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Binds the parsed zones to cardview_reptman_zone cards, holding the list given to the
     * constructor; nothing here replaces it later.
     */
    class AdapterReptmanSc extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        private LayoutInflater inflater;
        /**
         * The empty default is overwritten by the constructor argument.
         */
        private List<DataReptmanSc> data = Collections.emptyList();

        AdapterReptmanSc(Context context, List<DataReptmanSc> data){
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cardview_reptman_zone, parent,false);
            return new MyHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;

            DataReptmanSc current = data.get(position);

            myHolder.ZoneNumber.setText(current.ZoneNumber);
            // Only "" or a single space count as blank and show the placeholder; for example two
            // spaces are shown as they are.
            if ( current.EventDesc.equals(" ") || current.EventDesc.equals("") ){ myHolder.EventDesc.setText("Нет описания зоны"); }
            else { myHolder.EventDesc.setText(current.EventDesc); }
            // The literal text "null", which a JSON null turns into through getString, is shown as
            // an empty field.
            if ( !current.ZoneEquip.equals("null") ) { myHolder.ZoneEquip.setText(current.ZoneEquip); }
            else { myHolder.ZoneEquip.setText(""); }
        }

        @Override
        public int getItemCount() { return data.size(); }

        private class MyHolder extends RecyclerView.ViewHolder{

            CardView cardView;
            TextView ZoneNumber, EventDesc, ZoneEquip;

            MyHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardView);
                ZoneNumber = itemView.findViewById(R.id.ZoneNumber);
                // The description view is found by the id EventCode, so the text goes to whatever
                // view carries that id in the card layout.
                EventDesc = itemView.findViewById(R.id.EventCode);
                ZoneEquip = itemView.findViewById(R.id.ZoneEquip);
            }
        }
    }

    /**
     * One zone row; each field is filled from the JSON key of the same name.
     */
    class DataReptmanSc {
        String EventDesc, ZoneNumber, ZoneEquip;
    }
}
