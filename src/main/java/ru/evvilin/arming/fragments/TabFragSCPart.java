/*
 * Fetches the list of parts for the object number in TabFragSCEvent.string_no and shows them as
 * cards in a RecyclerView. After the host activity is created, onActivityCreated looks up the
 * shared views and calls show_part. show_part posts the stored credentials and the object number
 * to the server's rep_part endpoint through OkHttp. The reply arrives on a background thread and
 * is parsed there and in UI runnables, which turn each JSON entry into a DataReptmanSc and hand
 * the list to AdapterReptmanSc. Request and parsing failures are reported as a Snackbar on
 * content_main.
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

public class TabFragSCPart extends Fragment {
    /**
     * Found in the activity's view tree in onActivityCreated; it gets a fresh adapter and layout
     * manager on each load that reaches the adapter step.
     */
    RecyclerView mRVParts;
    /**
     * Host activity captured in onAttach. It is used for preferences, view lookups and
     * runOnUiThread, so all of those depend on onAttach having received an Activity.
     */
    Activity activity;
    RelativeLayout content_main;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; with any other context the field stays null and the
        // later steps that use it cannot run.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_frag_sc_part, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle SavedInstanceState) {
        super.onActivityCreated(SavedInstanceState);

        // Both views are looked up through the activity rather than through this fragment's view,
        // so the ids are searched across the whole activity hierarchy.
        content_main = activity.findViewById(R.id.content_main);

        mRVParts = activity.findViewById(R.id.Reptman_Part_List);

        // Skips loading when no object number is set. show_part also rejects "0", so with
        // string_no equal to "0" this call still runs and only shows that message.
        if (TabFragSCEvent.string_no != null && !TabFragSCEvent.string_no.equals("")) {
            try {
                show_part();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Precondition: TabFragSCEvent.string_no must be non-null, because equals is called on it
     * directly. The method returns as soon as the request is queued, and the list is filled later
     * from the callback.
     */
    public void show_part() throws Exception {
        if (!TabFragSCEvent.string_no.equals("") && !TabFragSCEvent.string_no.equals("0")) {
            // A new client is made per call, and enqueue runs the request asynchronously.
            OkHttpClient client = new OkHttpClient();
            String login = mPreferences.loadString(activity, "login");
            String password = mPreferences.loadString(activity, "password");
            String id_fcm = mPreferences.loadString(activity, "id_fcm");
            String id_android = mPreferences.loadString(activity, "id_android");

            // The stored password goes through Tools.HashMD5 before it is sent; the other values
            // are sent as loaded from preferences.
            FormBody formBody = new FormBody.Builder()
                    .add("login", login)
                    .add("password", Tools.HashMD5(password))
                    .add("id_android", id_android)
                    .add("id_fcm", id_fcm)
                    .add("number_object", TabFragSCEvent.string_no)
                    .build();

            Request request = new Request.Builder()
                    .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/rep_part")
                    .post(formBody)
                    .build();

            // These callbacks run on an OkHttp worker thread, so every view change below is posted
            // with runOnUiThread.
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
                    // A status outside the success range shows an error, closes the response to
                    // release it, and throws, so none of the parsing below runs.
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
                        // The body is read in full here, off the UI thread. A body that is not a
                        // JSON object jumps to the outer catch.
                        final JSONObject json = new JSONObject(response.body().string());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final List<DataReptmanSc> data = new ArrayList<>();
                                try {
                                    // Field "app" chooses the case: true means "part" holds the
                                    // rows, and false means "msg" holds a text to show. A missing
                                    // key in either branch throws JSONException, which lands in
                                    // the inner catch.
                                    if (json.getBoolean("app")) {
                                        JSONArray jsonArray = json.getJSONArray("part");
                                        // Each array element becomes one DataReptmanSc, in the
                                        // same order; for example, an array of three objects gives
                                        // three cards.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            DataReptmanSc dataReptmanSc = new DataReptmanSc();
                                            dataReptmanSc.PartNumber = jsonObject.getString("PartNumber");
                                            dataReptmanSc.PartDesc = jsonObject.getString("PartDesc");
                                            dataReptmanSc.PartEquip = jsonObject.getString("PartEquip");
                                            data.add(dataReptmanSc);
                                        }
                                    } else {
                                        Snackbar.make(content_main, json.getString("msg"), Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                    }
                                    // The adapter is set in both branches, so when "app" is false
                                    // the list is replaced by an empty one and earlier cards
                                    // disappear.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdapterReptmanSc adapter = new AdapterReptmanSc(activity, data);
                                            mRVParts.setAdapter(adapter);
                                            mRVParts.setLayoutManager(new LinearLayoutManager(activity));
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
            // Reached when string_no is empty or "0"; no request is sent.
            Snackbar.make(content_main, "Номер объекта не может быть пустым или 0", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    /**
     * Binds the parsed parts to cardview_reptman_part cards, with one card per list entry.
     */
    private class AdapterReptmanSc extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        /**
         * This default is replaced by the constructor argument before any binding.
         */
        private List<DataReptmanSc> data = Collections.emptyList();

        AdapterReptmanSc(Context context, List<DataReptmanSc> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cardview_reptman_part, parent, false);
            return new MyHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder only returns MyHolder.
            MyHolder myHolder = (MyHolder) holder;

            DataReptmanSc current = data.get(position);
            myHolder.PartNumber.setText("Номер раздела: " + current.PartNumber);
            // Only an empty string or a single space counts as no description. For example, a
            // value of two spaces is shown after the prefix.
            if (!current.PartDesc.equals(" ") && !current.PartDesc.equals("")) {
                myHolder.PartDesc.setText("Описание: " + current.PartDesc);
            } else myHolder.PartDesc.setText("Нет описания зоны");
            // org.json getString yields the text "null" for a JSON null, so such rows hide the
            // equipment line. The other branch sets VISIBLE again because a recycled holder may
            // still be GONE from an earlier row.
            if (!current.PartEquip.equals("null")) {
                myHolder.PartEquip.setText("Оборудование: " + current.PartEquip);
                myHolder.PartEquip.setVisibility(View.VISIBLE);
            } else myHolder.PartEquip.setVisibility(View.GONE);

        }


        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Keeps the card's text views so binding does not repeat findViewById.
         */
        private class MyHolder extends RecyclerView.ViewHolder {
            TextView PartDesc;
            TextView PartNumber;
            TextView PartEquip;
            CardView cardView;

            MyHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardView);
                PartNumber = itemView.findViewById(R.id.PartNumber);
                PartDesc = itemView.findViewById(R.id.PartDesc);
                PartEquip = itemView.findViewById(R.id.PartEquip);
            }
        }
    }

    /**
     * One element of the "part" array; show_part fills all three fields before adding it to the
     * list.
     */
    private class DataReptmanSc {
        String PartDesc, PartEquip, PartNumber;
    }
}
