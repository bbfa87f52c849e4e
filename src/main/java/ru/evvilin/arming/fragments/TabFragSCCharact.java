/*
 * Loads the name/value characteristics of the object whose number is in TabFragSCEvent.string_no
 * and lists them in a RecyclerView. Once the host activity exists, onActivityCreated finds the
 * Snackbar anchor and the list in the activity's views and calls show_charact. show_charact posts
 * the stored credentials and the object number to the server's sc_charact endpoint without
 * blocking. The OkHttp callback parses the JSON reply into DataReptmanSc items and installs a new
 * AdapterReptmanSc on the UI thread. Failures at each stage show a Snackbar on content_main. The
 * fragment relies on shared state: the static object number and values saved through mPreferences.
 */
package ru.evvilin.arming.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class TabFragSCCharact extends Fragment {
    /**
     * Set in onAttach only when the context is an Activity. It is used for view lookups,
     * preference reads and runOnUiThread, so it stays null when the fragment is attached to any
     * other context.
     */
    Activity activity;
    RelativeLayout content_main;
    RecyclerView RV_Charact_List;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return(inflater.inflate(R.layout.tab_frag_sc_charact,container,false));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views are looked up in the activity's hierarchy, not in the view this fragment
        // inflated, so the activity must already contain these ids when this runs.
        content_main = activity.findViewById(R.id.content_main);
        RV_Charact_List = activity.findViewById(R.id.Reptman_Charact_List);

        // The request is skipped when no object number has been set yet. Any exception from
        // show_charact is printed here, not passed to the caller.
        if (TabFragSCEvent.string_no != null && !TabFragSCEvent.string_no.equals("")) {
            try {
                show_charact();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void show_charact() throws Exception {
        // Both "" and "0" take the else branch, which shows a Snackbar and sends no request.
        if (!TabFragSCEvent.string_no.equals("") && !TabFragSCEvent.string_no.equals("0")) {
            OkHttpClient client = new OkHttpClient();
            String login = mPreferences.loadString(activity, "login");
            String password = mPreferences.loadString(activity, "password");
            String id_fcm = mPreferences.loadString(activity, "id_fcm");
            String id_android = mPreferences.loadString(activity, "id_android");
            String number_object = TabFragSCEvent.string_no;

            // Every value is sent as stored, except the password, which is replaced by the result
            // of Tools.HashMD5.
            FormBody formBody = new FormBody.Builder()
                    .add("login", login)
                    .add("password", Tools.HashMD5(password))
                    .add("id_android", id_android)
                    .add("id_fcm", id_fcm)
                    .add("number_object", number_object)
                    .build();
            // The address is SERVER_APP, a colon, SERVER_PORT and then the path; for a host value
            // h and port p the URL becomes h:p/app/sc_charact.
            Request request = new Request.Builder()
                    .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/sc_charact")
                    .post(formBody)
                    .build();
            // enqueue returns at once, and both callbacks run on an OkHttp background thread. For
            // that reason every Snackbar and adapter change below goes through
            // activity.runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(content_main, "Ошибка загрузки данных!", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // For a non-2xx status the error Snackbar is queued and the response is closed
                    // before the IOException is thrown, so the connection is released either way.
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
                    } else {
                        final JSONObject json;
                        try {
                            // The body is read fully on the background thread. If the text is not
                            // a JSON object, the outer catch shows the error Snackbar and no
                            // adapter is set.
                            json = new JSONObject(response.body().string());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // data starts empty. When "app" is false, the server's "msg"
                                    // is shown and an adapter with zero items is still installed,
                                    // which clears any list shown before.
                                    List<DataReptmanSc> data = new ArrayList<>();
                                    try {
                                        if (json.getBoolean("app")) {
                                            JSONArray charact_array = json.getJSONArray("charact");
                                            // Each element needs both the ExtFieldName and
                                            // ExtFieldValue strings. A missing key throws
                                            // JSONException, which skips the adapter step
                                            // entirely, so a reply of three items whose second
                                            // lacks a key shows none of them.
                                            for (int i = 0; i < charact_array.length(); i++) {
                                                JSONObject charact_obj = charact_array.getJSONObject(i);
                                                DataReptmanSc current = new DataReptmanSc();
                                                current.ExtFieldName = charact_obj.getString("ExtFieldName");
                                                current.ExtFieldValue = charact_obj.getString("ExtFieldValue");
                                                data.add(current);
                                            }
                                        } else {
                                            Snackbar.make(content_main, json.getString("msg"), Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();
                                        }

                                        // Each call builds a new adapter and a new layout manager,
                                        // replacing whatever the list had.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdapterReptmanSc adapter = new AdapterReptmanSc(activity, data);
                                                RV_Charact_List.setAdapter(adapter);
                                                RV_Charact_List.setLayoutManager(new LinearLayoutManager(activity));
                                            }
                                        });
                                    } catch (JSONException e) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Snackbar.make(content_main, "Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null)
                                                        .show();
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
                                            .setAction("Action", null)
                                            .show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Snackbar.make(content_main, "Номер объекта не может быть пустым или 0", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }
    /**
     * Renders one cardview_sc_charact card per DataReptmanSc, in the order the server returned
     * them.
     */
    private class AdapterReptmanSc extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private LayoutInflater inflater;
        /**
         * The empty default is overwritten by the constructor, which keeps the caller's list as
         * given.
         */
        private List<DataReptmanSc> data = Collections.emptyList();

        AdapterReptmanSc(Context context, List<DataReptmanSc> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cardview_sc_charact, parent, false);
            return new MyHolder(view);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder)holder;
            // RecyclerView asks only for positions 0 through getItemCount() minus one, so get
            // never goes out of range here.
            DataReptmanSc current = data.get(position);
            myHolder.ExtFieldName.setText(current.ExtFieldName);
            myHolder.ExtFieldValue.setText(current.ExtFieldValue);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the card's views once per inflated item so that binding only sets the text.
         */
        private class MyHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView ExtFieldName;
            TextView ExtFieldValue;

            MyHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardView);
                ExtFieldName = itemView.findViewById(R.id.ExtFieldName);
                ExtFieldValue = itemView.findViewById(R.id.ExtFieldValue);
            }
        }
    }
    /**
     * Holds one characteristic, its field name and value, both copied as strings from the JSON
     * reply.
     */
    private class DataReptmanSc{
        String ExtFieldName;
        String ExtFieldValue;
    }
}
