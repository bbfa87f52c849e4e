/*
 * Loads the contact entries for the object number in TabFragSCEvent.string_no and lists them as
 * cards. Once the host activity is created, onActivityCreated finds the shared views and calls
 * show_respons. show_respons sends the stored login data and the object number to the rep_resp
 * endpoint through an asynchronous OkHttp call. The callback parses the JSON reply, builds one
 * DataReptmanSc per element of the "resp" array, and installs an AdapterReptmanSc on the UI
 * thread. Each card shows up to seven text lines and hides any whose value is blank. Network,
 * status and parsing errors surface as a Snackbar on content_main.
 */
package ru.evvilin.arming.fragments;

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

public class TabFragSCRespons extends Fragment {
    /**
     * Located in onActivityCreated through the activity; each load that reaches the adapter step
     * gives it a new adapter and layout manager.
     */
    RecyclerView mRVRespons;
    /**
     * Set only when onAttach receives an Activity. Preferences, view lookups and every
     * runOnUiThread call below rely on it being set.
     */
    Activity activity;
    RelativeLayout content_main;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context type leaves activity null, which the later lifecycle steps cannot work
        // with.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {


        // The container is only used for layout parameters here; the fragment manager attaches the
        // view itself.
        return inflater.inflate(R.layout.tab_frag_sc_respons, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle SavedInstanceState) {
        super.onActivityCreated(SavedInstanceState);

        // The lookups go through the whole activity hierarchy, not just this fragment's inflated
        // view.
        content_main = activity.findViewById(R.id.content_main);
        mRVRespons = activity.findViewById(R.id.Reptman_Respons_List);

        // A null or empty number skips the request entirely. A value of "0" passes this guard, so
        // show_respons is called and answers with its own Snackbar.
        if (TabFragSCEvent.string_no != null && !TabFragSCEvent.string_no.equals("")) {
            try {
                show_respons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a non-null TabFragSCEvent.string_no, since equals is called on it without a null
     * check. The call only queues the request, and the result is applied later on the UI thread.
     */
    public void show_respons() throws Exception {
        if (!TabFragSCEvent.string_no.equals("") && !TabFragSCEvent.string_no.equals("0")) {
            OkHttpClient client = new OkHttpClient();
            String login = mPreferences.loadString(activity, "login");
            String password = mPreferences.loadString(activity, "password");
            String id_fcm = mPreferences.loadString(activity, "id_fcm");
            String id_android = mPreferences.loadString(activity, "id_android");

            // The same five form fields as the parts request; only the endpoint differs. The
            // password is sent after Tools.HashMD5.
            FormBody formBody = new FormBody.Builder()
                    .add("login", login)
                    .add("password", Tools.HashMD5(password))
                    .add("id_android", id_android)
                    .add("id_fcm", id_fcm)
                    .add("number_object", TabFragSCEvent.string_no)
                    .build();

            Request request = new Request.Builder()
                    .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/rep_resp")
                    .post(formBody)
                    .build();

            // Work inside Callback runs off the main thread, so each Snackbar and adapter change
            // is wrapped in runOnUiThread.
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
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                    // A status outside the success range shows the error, closes the response, and
                    // throws, which skips parsing completely.
                    if (!response.isSuccessful()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(content_main, "Произошла ошибка обработки данных.",
                                        Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        });

                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    try {
                        // The body is read to a string on the worker thread. Text that is not a
                        // JSON object goes to the outer catch.
                        final JSONObject json = new JSONObject(response.body().string());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final List<DataReptmanSc> data = new ArrayList<>();
                                try {
                                    // When "app" is true the rows come from "resp"; otherwise the
                                    // server text in "msg" is shown. All seven keys must be
                                    // present in every element, or getString throws and the inner
                                    // catch shows an error.
                                    if (json.getBoolean("app")) {
                                        JSONArray jsonArray = json.getJSONArray("resp");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            DataReptmanSc dataReptmanSc = new DataReptmanSc();
                                            // A JSON null arrives here as the text "null", which
                                            // the blank check in onBindViewHolder does not treat
                                            // as empty, so it is displayed as is.
                                            dataReptmanSc.UserNumber = jsonObject.getString("UserNumber");
                                            dataReptmanSc.ObjCustName = jsonObject.getString("ObjCustName");
                                            dataReptmanSc.ObjCustTitle = jsonObject.getString("ObjCustTitle");
                                            dataReptmanSc.ObjCustPhone1 = jsonObject.getString("ObjCustPhone1");
                                            dataReptmanSc.ObjCustPhone2 = jsonObject.getString("ObjCustPhone2");
                                            dataReptmanSc.ObjCustPhone3 = jsonObject.getString("ObjCustPhone3");
                                            dataReptmanSc.ObjCustAddress = jsonObject.getString("ObjCustAddress");
                                            data.add(dataReptmanSc);
                                        }
                                    } else {
                                        Snackbar.make(content_main, json.getString("msg"), Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                    }
                                    // Runs after both branches, so a false "app" flag leaves the
                                    // list showing zero cards.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdapterReptmanSc adapter = new AdapterReptmanSc(activity, data);
                                            mRVRespons.setAdapter(adapter);
                                            mRVRespons.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    });
                                } catch (JSONException e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Snackbar.make(content_main, "Произошла ошибка обработки данных.",
                                                    Snackbar.LENGTH_LONG).setAction("Action", null).show();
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
                                Snackbar.make(content_main, "Произошла ошибка обработки данных.",
                                        Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Shown when string_no is empty or "0"; nothing is sent in that case.
            Snackbar.make(content_main, "Номер объекта не может быть пустым или 0", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Shows one cardview_reptman_respons card per entry, with blank fields hidden.
     */
    class AdapterReptmanSc extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        /**
         * Always overwritten by the constructor argument before any item is bound.
         */
        private List<DataReptmanSc> data = Collections.emptyList();

        AdapterReptmanSc(Context context, List<DataReptmanSc> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cardview_reptman_respons, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only produces MyHolder.
            MyHolder myHolder = (MyHolder) holder;

            DataReptmanSc current = data.get(position);

            // Each field is hidden only when it is empty or exactly one space; for example, a
            // UserNumber of "12" shows, while "" hides that line. Every branch sets visibility
            // explicitly because recycled holders keep the state of the row they showed before.
            if (current.UserNumber.equals(" ") || current.UserNumber.equals("")) {
                myHolder.UserNumber.setVisibility(View.GONE);
            } else {
                myHolder.UserNumber.setVisibility(View.VISIBLE);
            }

            if (current.ObjCustName.equals(" ") || current.ObjCustName.equals("")) {
                myHolder.ObjCustName.setVisibility(View.GONE);
            } else {
                myHolder.ObjCustName.setVisibility(View.VISIBLE);
            }

            if (current.ObjCustTitle.equals(" ") || current.ObjCustTitle.equals("")) {
                myHolder.ObjCustTitle.setVisibility(View.GONE);
            } else {
                myHolder.ObjCustTitle.setVisibility(View.VISIBLE);
            }

            if (current.ObjCustPhone1.equals(" ") || current.ObjCustPhone1.equals("")) {
                myHolder.ObjCustPhone1.setVisibility(View.GONE);
            } else {
                myHolder.ObjCustPhone1.setVisibility(View.VISIBLE);
            }
            if (current.ObjCustPhone2.equals(" ") || current.ObjCustPhone2.equals("")) {
                myHolder.ObjCustPhone2.setVisibility(View.GONE);
            } else {
                myHolder.ObjCustPhone2.setVisibility(View.VISIBLE);
            }

            if (current.ObjCustPhone3.equals(" ") || current.ObjCustPhone3.equals("")) {
                myHolder.ObjCustPhone3.setVisibility(View.GONE);
            } else {
                myHolder.ObjCustPhone3.setVisibility(View.VISIBLE);
            }

            if (current.ObjCustAddress.equals(" ") || current.ObjCustAddress.equals("")) {
                myHolder.ObjCustAddress.setVisibility(View.GONE);
            } else {
                myHolder.ObjCustAddress.setVisibility(View.VISIBLE);
            }
            // Text is set even on hidden views, so a row that later becomes visible through
            // recycling never shows stale text from its own earlier binding.
            myHolder.UserNumber.setText(current.UserNumber);
            myHolder.ObjCustName.setText(current.ObjCustName);
            myHolder.ObjCustTitle.setText(current.ObjCustTitle);
            myHolder.ObjCustPhone1.setText(current.ObjCustPhone1);
            myHolder.ObjCustPhone2.setText(current.ObjCustPhone2);
            myHolder.ObjCustPhone3.setText(current.ObjCustPhone3);
            myHolder.ObjCustAddress.setText(current.ObjCustAddress);
        }


        @Override
        public int getItemCount() {
            // Equals the number of elements parsed from "resp"; it is zero after a false "app"
            // flag.
            return data.size();
        }

        /**
         * Holds the card's views; the layout ids are mapped to fields exactly as written in the
         * constructor.
         */
        private class MyHolder extends RecyclerView.ViewHolder {

            TextView UserNumber;
            TextView ObjCustName;
            TextView ObjCustTitle;
            TextView ObjCustPhone1;
            TextView ObjCustPhone2;
            TextView ObjCustPhone3;
            TextView ObjCustAddress;
            CardView cardView;

            MyHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardView);
                // UserNumber is bound to the view with id ZoneNumber, and ObjCustName to the one
                // with id EventCode.
                UserNumber = itemView.findViewById(R.id.ZoneNumber);
                ObjCustName = itemView.findViewById(R.id.EventCode);
                ObjCustTitle = itemView.findViewById(R.id.ObjCustTitle);
                ObjCustPhone1 = itemView.findViewById(R.id.ObjCustPhone1);
                ObjCustPhone2 = itemView.findViewById(R.id.ObjCustPhone2);
                ObjCustPhone3 = itemView.findViewById(R.id.ObjCustPhone3);
                ObjCustAddress = itemView.findViewById(R.id.ObjCustAddress);
            }
        }
    }

    /**
     * One element of the "resp" array. show_respons fills all seven fields before adding it, so
     * none of them is null when bound.
     */
    class DataReptmanSc {
        String UserNumber;
        String ObjCustName;
        String ObjCustTitle;
        String ObjCustPhone1;
        String ObjCustPhone2;
        String ObjCustPhone3;
        String ObjCustAddress;
    }
}
