/*
 * Shows the event log of one object, fetched from a server for a chosen date and time range, as a
 * list grouped under date headers. onActivityCreated wires the views, and four buttons open date
 * and time pickers that write into two Calendar fields and refresh the button labels. The show
 * button and the swipe gesture both go through onRefresh, which checks connectivity and then calls
 * show_event to POST the object number, the range, two flags and stored credentials. The OkHttp
 * callback parses the JSON on a background thread and passes each UI change to runOnUiThread. It
 * ends by setting a new AdapterReptmanSc over a list of DataReptmanSc rows.
 */
package ru.evvilin.arming.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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

import ru.evvilin.arming.MainActivity;
import ru.evvilin.arming.R;
import ru.evvilin.arming.tools.EventColor;
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;

/**
 * Implements OnRefreshListener so the SwipeRefreshLayout can call onRefresh directly; the show
 * button calls the same method, so both paths share the spinner and button-disable handling.
 */
public class TabFragSCEvent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Last object number read from the input; it is also copied to string_no so it outlives this
     * instance.
     */
    String number_object_string;
    /**
     * Date string of the previously parsed event while the response loop runs; it is reset to null
     * before each request, so the first event never matches and always shows its date header.
     */
    String date_event_ = null;
    /**
     * Set in onAttach and used for every view lookup, system service and UI-thread post; it stays
     * null if the fragment is attached to a context that is not an Activity.
     */
    Activity activity;
    EditText number_object;
    Button show_events;
    RecyclerView mRVEvents;
    SwipeRefreshLayout swipeLayout;
    RelativeLayout content_main;
    /**
     * Static, so the typed object number survives fragment recreation in the same process and is
     * put back into the input in onActivityCreated.
     */
    public static String string_no;
    Button currentDateFrom;
    Button currentDateTo;
    Button currentTimeFrom;
    Button currentTimeTo;

    ActionBar actionBar;

    /**
     * Checkbox states are kept as the strings "true" or "false" because they are sent as form
     * values.
     */
    String checkedTest = "false";
    String checkedPartNumber = "false";

    /**
     * Both range bounds start at the current moment; the pickers open on these values and write
     * the user's choices back into them.
     */
    Calendar dateAndTimeFrom = Calendar.getInstance();
    Calendar dateAndTimeTo = Calendar.getInstance();

    TextView name_object;
    TextView address_object;

    /**
     * Keeps the host only when it is an Activity; onActivityCreated also casts it to MainActivity
     * to reach the action bar.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_frag_sc_event, container, false);
    }


    /**
     * Looks views up through the activity rather than a root view, relying on the inflated tab
     * layout being part of the activity hierarchy by now. Order matters: the button fields must be
     * assigned before setInitialDateFrom and setInitialDateTo write their labels.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionBar = ((MainActivity) activity).getSupportActionBar();

        content_main=activity.findViewById(R.id.content_main);
        mRVEvents=activity.findViewById(R.id.Reptman_Sc_List);
        swipeLayout=activity.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        currentDateFrom = activity.findViewById(R.id.dateButtonFrom_tab);
        currentTimeFrom = activity.findViewById(R.id.timeButtonFrom_tab);

        currentDateTo = activity.findViewById(R.id.dateButtonTo_tab);
        currentTimeTo = activity.findViewById(R.id.timeButtonTo_tab);

        number_object=activity.findViewById(R.id.number_object_sc);

        name_object= activity.findViewById(R.id.name_object_tab);

        address_object=activity.findViewById(R.id.address_object_tab);

        // Refills the input from the static value only when that value is non-empty.
        if ((string_no != null) && (!string_no.equals(""))) {
            number_object.setText(string_no);
        }

        currentDateFrom = activity.findViewById(R.id.dateButtonFrom_tab);
        currentTimeFrom = activity.findViewById(R.id.timeButtonFrom_tab);
        setInitialDateFrom();
        // Only the label is set to midnight; dateAndTimeFrom keeps the current hour and minute,
        // which the time picker opens on, while the label is what show_event sends.
        currentTimeFrom.setText("00:00");

        // A new picker is created on each click and seeded from the calendar, so it reopens on the
        // last chosen value.
        activity.findViewById(R.id.dateButtonFrom_tab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(activity, dFrom,
                        dateAndTimeFrom.get(Calendar.YEAR),
                        dateAndTimeFrom.get(Calendar.MONTH),
                        dateAndTimeFrom.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        activity.findViewById(R.id.timeButtonFrom_tab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TimePickerDialog(activity, tFrom,
                        dateAndTimeFrom.get(Calendar.HOUR_OF_DAY),
                        dateAndTimeFrom.get(Calendar.MINUTE), true)
                        .show();
            }
        });

        currentDateTo = activity.findViewById(R.id.dateButtonTo_tab);
        currentTimeTo = activity.findViewById(R.id.timeButtonTo_tab);
        setInitialDateTo();
        // As with the start, the end label shows the last minute of the day while dateAndTimeTo
        // keeps the current time until a time is picked.
        currentTimeTo.setText("23:59");

        activity.findViewById(R.id.dateButtonTo_tab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(activity, dTo,
                        dateAndTimeTo.get(Calendar.YEAR),
                        dateAndTimeTo.get(Calendar.MONTH),
                        dateAndTimeTo.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        activity.findViewById(R.id.timeButtonTo_tab).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TimePickerDialog(activity, tTo,
                        dateAndTimeTo.get(Calendar.HOUR_OF_DAY),
                        dateAndTimeTo.get(Calendar.MINUTE), true)
                        .show();
            }
        });

        show_events=activity.findViewById(R.id.show_events);
        show_events.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });

    }

    // установка начальной даты From
    private void setInitialDateFrom() {
        int iYear1=dateAndTimeFrom.get(Calendar.YEAR);
        int iMonth1=dateAndTimeFrom.get(Calendar.MONTH);
        int iDay1=dateAndTimeFrom.get(Calendar.DAY_OF_MONTH);

        String sDay1,sMonth1;
        // Calendar.MONTH is zero-based, so index 2 becomes 3; day 5 and month 3 are then padded to
        // "05" and "03", giving "05.03." followed by the four-digit year.
        iMonth1+=1;
        if (iDay1 < 10) sDay1="0"+iDay1; else sDay1= String.valueOf(iDay1);
        if (iMonth1 < 10) sMonth1="0"+iMonth1; else sMonth1= String.valueOf(iMonth1);

        currentDateFrom.setText(sDay1 + "." + sMonth1 + "." + iYear1);
    }

    private void setInitialTimeFrom() {
        // The root locale keeps ASCII digits, and %02d pads both parts, so hour 9 and minute 5
        // give "09:05".
        currentTimeFrom.setText(String.format(Locale.ROOT, "%02d:%02d", dateAndTimeFrom.get(Calendar.HOUR_OF_DAY), dateAndTimeFrom.get(Calendar.MINUTE)));
    }

    // установка начальной даты To
    private void setInitialDateTo() {
        int iYear2=dateAndTimeTo.get(Calendar.YEAR);
        int iMonth2=dateAndTimeTo.get(Calendar.MONTH);
        int iDay2=dateAndTimeTo.get(Calendar.DAY_OF_MONTH);

        String sDay2,sMonth2;
        // Same padding as the start date; the end label must keep the dd.MM.yyyy shape because
        // show_event sends the label text, not the calendar.
        iMonth2+=1;
        if (iDay2 < 10) sDay2="0"+iDay2; else sDay2= String.valueOf(iDay2);
        if (iMonth2 < 10) sMonth2="0"+iMonth2; else sMonth2= String.valueOf(iMonth2);


        currentDateTo.setText(sDay2 + "." + sMonth2 + "." + iYear2);
    }

    private void setInitialTimeTo() {
        // Same 24-hour zero-padded format as the start time, so the end value in the request keeps
        // the HH:mm shape.
        currentTimeTo.setText(String.format(Locale.ROOT, "%02d:%02d", dateAndTimeTo.get(Calendar.HOUR_OF_DAY), dateAndTimeTo.get(Calendar.MINUTE)));
    }

    /**
     * Date listeners change only the year, month and day, leaving the calendar's hour and minute
     * as they were, and then redraw the date label.
     */
    DatePickerDialog.OnDateSetListener dFrom = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTimeFrom.set(Calendar.YEAR, year);
            dateAndTimeFrom.set(Calendar.MONTH, monthOfYear);
            dateAndTimeFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setInitialDateFrom();
        }
    };
    /**
     * Time listeners change only the hour and minute and then redraw the label from the calendar,
     * replacing the fixed initial text.
     */
    TimePickerDialog.OnTimeSetListener tFrom = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            dateAndTimeFrom.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateAndTimeFrom.set(Calendar.MINUTE, minute);
            setInitialTimeFrom();
        }

    };

    DatePickerDialog.OnDateSetListener dTo = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTimeTo.set(Calendar.YEAR, year);
            dateAndTimeTo.set(Calendar.MONTH, monthOfYear);
            dateAndTimeTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setInitialDateTo();
        }
    };
    TimePickerDialog.OnTimeSetListener tTo = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            dateAndTimeTo.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateAndTimeTo.set(Calendar.MINUTE, minute);
            setInitialTimeTo();
        }

    };

    /**
     * Hides the keyboard, shows the spinner and disables the show button so a second request
     * cannot start while one runs; each exit path below turns the spinner off and enables the
     * button again.
     */
    @Override
    public void onRefresh() {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // getCurrentFocus returns null when no view holds focus, and then there is no keyboard to
        // hide.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        swipeLayout.setRefreshing(true);
        show_events.setEnabled(false);
        // The connectivity check runs before any request; the spinner and button are restored here
        // because show_event is not reached.
        if (Tools.isOffline(getActivity())) {
            swipeLayout.setRefreshing(false);
            show_events.setEnabled(true);
            Snackbar.make(content_main,"Нет соединения с интернетом!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
            // Exceptions from show_event are printed to the log and not shown to the user.
            try {
                show_event();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Validates the number, builds the POST form and sends it asynchronously; results arrive later
     * in the callback, not on return.
     */
    public void show_event() throws Exception {
        number_object_string=number_object.getText().toString();

        // Stored before validation, so even an empty or "0" entry becomes the remembered value.
        string_no=number_object_string;

        // Only the exact strings "" and "0" are rejected; "00" or text with spaces passes through
        // to the server.
        if (number_object_string.equals("") || number_object_string.equals("0")) {
            Snackbar.make(content_main,"Номер объекта не может быть пустым или 0", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            swipeLayout.setRefreshing(false);
            show_events.setEnabled(true);
            return;
        }

        if(actionBar!=null) {
            actionBar.setSubtitle("События по объекту № " + number_object_string);
        }

        // A new client is built per request with a 30-second read timeout; connect and write
        // timeouts stay at the library defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Credentials and device ids are read from preferences on each request, so changes there
        // take effect on the next refresh.
        String login = mPreferences.loadString(activity,"login");
        String password = mPreferences.loadString(activity,"password");

        String id_fcm= mPreferences.loadString(activity,"id_fcm");
        String id_android= mPreferences.loadString(activity,"id_android");

        CheckBox checkBoxTest=activity.findViewById(R.id.checkBoxTest_tab);
        CheckBox checkBoxPartNumber=activity.findViewById(R.id.checkBoxPartNumber_tab);

        // The range is sent as the label text, date then a space then time, in the dd.MM.yyyy
        // HH:mm shape the label setters produce.
        String DateTimeFrom=currentDateFrom.getText().toString() + " " +currentTimeFrom.getText().toString();
        String DateTimeTo=currentDateTo.getText().toString() + " " +currentTimeTo.getText().toString();

        if (checkBoxTest.isChecked()) checkedTest="true"; else checkedTest="false";
        if (checkBoxPartNumber.isChecked()) checkedPartNumber="true"; else checkedPartNumber="false";

        date_event_=null;

        // The password goes through Tools.HashMD5 before it is added; the other values are sent as
        // read.
        FormBody formBody = new FormBody.Builder()
                .add("login", login)
                .add("password", Tools.HashMD5(password))
                .add("id_android", id_android)
                .add("id_fcm",id_fcm)
                .add("number_object", number_object_string)
                .add("DateTimeFrom", DateTimeFrom)
                .add("DateTimeTo", DateTimeTo)
                .add("checkedTest", checkedTest)
                .add("checkedPartNumber", checkedPartNumber)
                .build();

        // The endpoint joins the Const host and port with the rep_event path.
        Request request = new Request.Builder()
                .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/rep_event")
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        // enqueue runs the request on OkHttp's own threads, so every callback below posts its view
        // changes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                // Network failures, timeouts included, restore the spinner and button and show a
                // generic error.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        show_events.setEnabled(true);
                        Snackbar.make(content_main,"Ошибка загрузки данных!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // For a status outside 200 to 299, the UI is restored first, then the response is
                // closed and an IOException is thrown out of the callback.
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                            show_events.setEnabled(true);
                            Snackbar.make(content_main,"Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    });
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {

                    try {
                        // The body is read here on the callback thread, since string() does I/O
                        // and consumes the body; only the parsed object is handed to the UI
                        // thread. A body that is not a JSON object goes to the outer catch.
                        final JSONObject json = new JSONObject(response.body().string());
                        activity.runOnUiThread(new Runnable() {
                            @Override

                            public void run() {
                                // Rows collected here reach the adapter at the end; the list stays
                                // empty when app is false, so the screen list is cleared.
                                ArrayList<DataReptmanSc> data = new ArrayList<>();
                                try {

                                    // app chooses between an event list and an error message in
                                    // msg; a missing key throws and goes to the inner catch.
                                    boolean app = json.getBoolean("app");

                                    if (app) {

                                        // This code already runs on the UI thread, so
                                        // runOnUiThread runs this block at once instead of queuing
                                        // it.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                name_object.setVisibility(View.VISIBLE);
                                                address_object.setVisibility(View.VISIBLE);

                                                // Missing name or address keys are only logged; the
                                                // events still load.
                                                try {
                                                    name_object.setText(json.getString("Name_obj"));
                                                    address_object.setText(json.getString("Address_obj"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });

                                        JSONArray jsonArray = json.getJSONArray("event");
                                        // Each event is mapped field by field; any missing key
                                        // aborts the whole list through the inner catch, and rows
                                        // added so far are dropped.
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String date_event_vis;

                                            // the date header is hidden when the event shares the previous event's date
                                            if (jsonObject.getString("date_event").equals(date_event_)) {
                                                date_event_vis = "true";
                                            } else {
                                                date_event_vis = "false";
                                            }

                                            // Updated after the comparison so the next event is
                                            // compared to this one; dates A, A, B give headers
                                            // shown, hidden, shown.
                                            date_event_ = jsonObject.getString("date_event");

                                            DataReptmanSc current = new DataReptmanSc();
                                            current.date_event_vis=date_event_vis;
                                            // The header text joins the date and the weekday with
                                            // a space.
                                            current.date_event=jsonObject.getString("date_event")+" "+jsonObject.getString("date_weekday");
                                            current.time_event=jsonObject.getString("time_event");
                                            current.DateTime=jsonObject.getString("DateTime");
                                            current.EventCode=jsonObject.getString("EventCode");
                                            current.EventClassName=jsonObject.getString("EventClassName");
                                            current.PartNumber=jsonObject.getString("PartNumber");
                                            current.ZoneUser=jsonObject.getString("ZoneUser");
                                            current.EventDesc=jsonObject.getString("EventDesc");
                                            current.SignalLevel=jsonObject.getString("SignalLevel");
                                            current.RChannelName=jsonObject.getString("RChannelName");
                                            data.add(current);
                                        }
                                    } else {

                                        // Server-side refusal: the message is shown, and the name
                                        // and address rows are emptied and hidden.
                                        final String msg = json.getString("msg");

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeLayout.setRefreshing(false);
                                                show_events.setEnabled(true);

                                                // Looks up the same two views that name_object and
                                                // address_object already hold.
                                                TextView name_o=activity.findViewById(R.id.name_object_tab);
                                                TextView name_a=activity.findViewById(R.id.address_object_tab);

                                                name_o.setText("");
                                                name_a.setText("");

                                                name_o.setVisibility(View.GONE);
                                                name_a.setVisibility(View.GONE);

                                                Snackbar.make(content_main,msg, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                            }
                                        });
                                    }

                                    // Runs for both branches, so a refusal also replaces the list
                                    // with an empty adapter; each load sets a new adapter and
                                    // layout manager rather than updating the old ones.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeLayout.setRefreshing(false);
                                            show_events.setEnabled(true);
                                            AdapterReptmanSc adapter = new AdapterReptmanSc(activity, data);
                                            mRVEvents.setAdapter(adapter);
                                            mRVEvents.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    });
                                } catch (JSONException e) {
                                    // Any missing key or wrong type in the response ends here, and
                                    // the previous list stays on screen.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            swipeLayout.setRefreshing(false);
                                            show_events.setEnabled(true);
                                            Snackbar.make(content_main,"Произошла ошибка обработки данных.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                            e.printStackTrace();
                                        }
                                    });
                                }
                            }
                        });
                    } catch (final JSONException e) {
                        // Reached only when the body cannot be parsed as a JSON object; the
                        // exception text is added to the message.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setRefreshing(false);
                                show_events.setEnabled(true);
                                Snackbar.make(content_main,"Ошибка загрузки данных! " + String.valueOf(e), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Binds DataReptmanSc rows to cardview_reptman_event cards; there is a single view type, so
     * every holder is a MyHolder.
     */
    private class AdapterReptmanSc extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        /**
         * The empty default is replaced by the constructor's list, which is stored as given.
         */
        private List<DataReptmanSc> data= Collections.emptyList();

        AdapterReptmanSc(Context context, List<DataReptmanSc> data ) {
            inflater = LayoutInflater.from(context);
            this.data=data;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            View view = inflater.inflate(R.layout.cardview_reptman_event, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     int position) {
            // The cast holds because onCreateViewHolder creates only MyHolder instances.
            MyHolder myHolder= (MyHolder) holder;
            DataReptmanSc current=data.get(position);

            myHolder.date_event.setText(current.date_event);
            myHolder.EventCode.setText(current.EventCode);
            myHolder.EventDesc.setText(current.EventDesc);
            myHolder.EventClassName.setText(current.EventClassName);
            myHolder.Time.setText(current.time_event);
            myHolder.RChannelName.setText(current.RChannelName);
            myHolder.PartNumber.setText(current.PartNumber);
            myHolder.ZoneUser.setText(current.ZoneUser);

            // EventColor maps the class name to color resource ids, which are resolved through
            // getResources; one text color is applied to all text fields except the date, which
            // keeps its layout color.
            int col_bgc=EventColor.backgroundColor(current.EventClassName);
            int col_tc=EventColor.textColor(current.EventClassName);

            myHolder.cardView2.setCardBackgroundColor(getResources().getColor(col_bgc));

            myHolder.EventCode.setTextColor(getResources().getColor(col_tc));
            myHolder.EventDesc.setTextColor(getResources().getColor(col_tc));
            myHolder.EventClassName.setTextColor(getResources().getColor(col_tc));
            myHolder.Time.setTextColor(getResources().getColor(col_tc));
            myHolder.RChannelName.setTextColor(getResources().getColor(col_tc));
            myHolder.PartNumber.setTextColor(getResources().getColor(col_tc));
            myHolder.ZoneUser.setTextColor(getResources().getColor(col_tc));

            // Visibility is set in both branches because holders are recycled; setting only GONE
            // would leave the header hidden on a reused card that needs it.
            if (current.date_event_vis.equals("true")) {
                myHolder.cardView1.setVisibility(View.GONE);
            } else {
                myHolder.cardView1.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Caches the card's views once per inflated item, so binding does no lookups.
         */
        private class MyHolder extends RecyclerView.ViewHolder{
            private CardView cardView1;
            private CardView cardView2;

            private TextView date_event;
            private TextView EventCode;
            private TextView EventDesc;
            private TextView EventClassName;
            private TextView Time;
            private TextView RChannelName;
            private TextView PartNumber;
            private TextView ZoneUser;


            MyHolder(View itemView){
                super(itemView);

                // cardView1 is the date header that onBindViewHolder hides or shows; cardView2 is
                // the event body whose background takes the event color.
                cardView2=itemView.findViewById(R.id.cardView2);
                cardView1=itemView.findViewById(R.id.cardView1);

                date_event=itemView.findViewById(R.id.date_event);
                EventCode=itemView.findViewById(R.id.EventCode);
                EventDesc=itemView.findViewById(R.id.EventDesc);
                EventClassName=itemView.findViewById(R.id.EventClassName);
                Time=itemView.findViewById(R.id.Time);
                // The field names differ from the layout ids here: channel name, part number and
                // zone or user go into the views with ids ZoneNumber, ObjCustTitle and
                // ObjCustPhone1.
                RChannelName=itemView.findViewById(R.id.ZoneNumber);
                PartNumber=itemView.findViewById(R.id.ObjCustTitle);
                ZoneUser=itemView.findViewById(R.id.ObjCustPhone1);
            }
        }
    }

    /**
     * One event row as received, with every value kept as a string; date_event_vis holds "true"
     * when the date header is to be hidden.
     */
    private class DataReptmanSc {
        String date_event_vis;
        String date_event;
        String time_event;
        String DateTime;
        String EventCode;
        String EventClassName;
        String PartNumber;
        String ZoneUser;
        String EventDesc;
        String SignalLevel;
        String RChannelName;
    }
}
