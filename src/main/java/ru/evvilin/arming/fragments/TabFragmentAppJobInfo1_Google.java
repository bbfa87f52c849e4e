/*
 * Shows one job request passed in through the host activity's intent: it fills labelled text views
 * with the request's fields, puts the object on a Google map, and lets the user move the request
 * from not started to in progress to finished. onActivityCreated reads the extras and wires two
 * buttons, and onMapReady (requested in onCreateView) styles the map from saved settings and marks
 * the object. It reads SP, which is assigned in onActivityCreated, so it relies on that having run
 * first. The buttons and the options menu items all call set_status_app, which posts the change to
 * the server with OkHttp. On the UI thread it then updates status_app, the date rows and the
 * buttons, and invalidates the menu so onPrepareOptionsMenu hides groups for the new status.
 */
package ru.evvilin.arming.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.evvilin.arming.R;
import ru.evvilin.arming.tools.Const;
import ru.evvilin.arming.tools.Tools;
import ru.evvilin.arming.tools.mPreferences;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;

public class TabFragmentAppJobInfo1_Google extends Fragment implements OnMapReadyCallback {

    /**
     * Bound in onActivityCreated by looking the ids up in the activity. textView6 to textView10
     * are optional rows made visible only when their value is present, and textView11 shows the
     * contact person.
     */
    TextView textView0, textView1, textView2, textView3, textView4,
            textView5, textView6, textView7, textView8, textView9,
            textView10, textView11;
    RelativeLayout content_main;
    MapController mMapController;
    OverlayManager mOverlayManager;
    Activity activity;
    Button bt_set_status_app_true, bt_set_status_app_false;
    SharedPreferences SP;
    MapView mapView;
    UiSettings mUiSettings;
    /**
     * type_map_int holds the GoogleMap map-type constant chosen in onMapReady. status_app is 0
     * when work has not started, 1 while it is in progress and 2 once it is finished, as the menu
     * handlers and their toasts treat it.
     */
    int type_map_int, status_app;
    Intent intent;
    /**
     * lat, lon, accuracy and speed start as null and are filled from stored preferences on the
     * first set_status_app call, then reused on later calls.
     */
    String id_app, datetime, object, name, address,
            contact, type, engineer_run,
            comment, requires_an_object_run, comment_run, datetime_start_run,
            datetime_stop_run, status_read, object_lat, object_lon, lat, lon, accuracy, speed;

    LocationGooglePlayServicesProvider provider;


    /**
     * Keeps the host only when the context is an Activity; nearly every later method dereferences
     * activity, so the fragment must be attached to an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }


    /**
     * Inflates both the start and stop groups; onPrepareOptionsMenu hides them afterwards
     * according to status_app.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_app_job1, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
        // be called.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.tab_fragment_info_app_jobs1_google, container, false);
        // The map fragment is nested in this fragment's layout, so it is found through the child
        // fragment manager. getMapAsync returns at once and calls onMapReady later, once the map
        // is available.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        return view;
    }



    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Получаем доступ к настройкам
        SP = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        // Every string extra read below is later compared with equals or parsed, so the starting
        // intent must supply them all; a missing one would be null and throw.
        intent = activity.getIntent();

        id_app = intent.getStringExtra("id_app");
        datetime = intent.getStringExtra("datetime");
        object = intent.getStringExtra("object");
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        contact = intent.getStringExtra("contact");
        type = intent.getStringExtra("type");
        engineer_run = intent.getStringExtra("engineer_run");
        comment = intent.getStringExtra("comment");
        requires_an_object_run = intent.getStringExtra("requires_an_object_run");
        comment_run = intent.getStringExtra("comment_run");
        datetime_start_run = intent.getStringExtra("datetime_start_run");
        datetime_stop_run = intent.getStringExtra("datetime_stop_run");
        status_read = intent.getStringExtra("status_read");
        // getInt returns 0 when the key is absent, so a missing status is treated as not started.
        status_app = intent.getExtras().getInt("status_app");
        object_lat = intent.getStringExtra("lat");
        object_lon = intent.getStringExtra("lon");

        // Views are looked up in the activity rather than in the fragment's own view, so the ids
        // must be in the activity's hierarchy by this point.
        content_main = activity.findViewById(R.id.main_layout);
        textView0 = activity.findViewById(R.id.textView0);
        textView1 = activity.findViewById(R.id.textView1);
        textView2 = activity.findViewById(R.id.textView2);
        textView3 = activity.findViewById(R.id.textView3);
        textView4 = activity.findViewById(R.id.textView4);
        textView5 = activity.findViewById(R.id.textView5);
        textView6 = activity.findViewById(R.id.textView6);
        textView7 = activity.findViewById(R.id.textView7);
        textView8 = activity.findViewById(R.id.textView8);
        textView9 = activity.findViewById(R.id.textView9);
        textView10 = activity.findViewById(R.id.textView10);
        textView11 = activity.findViewById(R.id.textView11);

        // "0000-00-00 00:00" is the value that marks an unset start or stop time, so rows 9 and 10
        // appear only when a real time was recorded. Rows 6 to 8 appear only for non-empty text.
        if (!comment.equals(""))
            textView6.setVisibility(View.VISIBLE);
        if (!requires_an_object_run.equals(""))
            textView7.setVisibility(View.VISIBLE);
        if (!comment_run.equals(""))
            textView8.setVisibility(View.VISIBLE);
        if (!datetime_start_run.equals("0000-00-00 00:00"))
            textView9.setVisibility(View.VISIBLE);
        if (!datetime_stop_run.equals("0000-00-00 00:00"))
            textView10.setVisibility(View.VISIBLE);

        textView0.setText("ИД заявки: " + id_app);
        textView1.setText("Дата заявки: " + datetime);
        textView2.setText("Номер объекта: " + object);
        textView3.setText("Название объекта: " + name);
        textView4.setText("Адрес объекта: " + address);
        textView11.setText("Контактное лицо: " + contact);
        textView5.setText("Тип заявки: " + type);
        textView6.setText("Комментарий: " + comment);
        textView7.setText("Требуется на объект: " + requires_an_object_run);
        textView8.setText("Комментарий к заявке: " + comment_run);
        textView9.setText("Дата начала работ: " + datetime_start_run);
        textView10.setText("Дата окончания работ: " + datetime_stop_run);

        bt_set_status_app_true = activity.findViewById(R.id.set_status_app_true);
        bt_set_status_app_false = activity.findViewById(R.id.set_status_app_false);

        // Start time set but stop time unset gives a disabled start button labelled "В работе" and
        // an enabled finish button. Both times unset gives an enabled start button and a disabled
        // finish button, since work cannot end before it starts.
        if (!datetime_start_run.equals("0000-00-00 00:00")){
            bt_set_status_app_true.setEnabled(false);
            bt_set_status_app_true.setText("В работе");
        }else {
            bt_set_status_app_false.setEnabled(false);
        }

        // The request in set_status_app runs asynchronously, so this catch only sees exceptions
        // thrown before it is queued; its result arrives in the OkHttp callback.
        bt_set_status_app_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    set_status_app("start_job");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A recorded stop time overrides the earlier state and locks the finish button as
        // "Завершена", even though the start branch above left it enabled.
        if (!datetime_stop_run.equals("0000-00-00 00:00")){
            bt_set_status_app_false.setEnabled(false);
            bt_set_status_app_false.setText("Завершена");
        }

        bt_set_status_app_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    set_status_app("end_job");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The camera first moves to the company coordinates at zoom 12, then is recentred on the
     * object. Double.parseDouble throws on an empty or non-numeric stored value, so company_lat,
     * company_lon and the intent's lat and lon must be numeric strings.
     */
    @Override public void onMapReady(GoogleMap mMap) {

        OkHttpClient client = new OkHttpClient();

        String login = mPreferences.loadString(activity, "login");
        String password = mPreferences.loadString(activity, "password");
        String id_fcm = mPreferences.loadString(activity, "id_fcm");
        String id_android = mPreferences.loadString(activity, "id_android");
        String company_lat = mPreferences.loadString(activity, "company_lat");//Читаем настройку
        String company_lon = mPreferences.loadString(activity, "company_lon");//Читаем настройку
        // Night mode and the on-map controls default to on when the setting has never been saved.
        boolean map_night_mode = SP.getBoolean("map_night_mode", true);//Читаем настройку
        boolean map_hd_mode = SP.getBoolean("map_hd_mode", false);//Читаем настройку HD режима/по умолчанию отключен
        boolean map_button = SP.getBoolean("map_button", true);//Читаем настройку кнопок управления

        mUiSettings = mMap.getUiSettings();

        // Устанавливаем камеру
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(company_lat), Double.parseDouble(company_lon)), 12f));

        //Style map. Ночной режим
        int thour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);//Часы
        int tminutes = Calendar.getInstance().get(Calendar.MINUTE);//Минуты

        // Only the hour is checked: at 8:59 or 16:00 the night style is applied, while from 9:00
        // to 15:59 the default style stays.
        if (map_night_mode) {
            if((thour < 9) || (thour >= 16)){
                MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(
                        activity, R.raw.mapstyle_night);
                mMap.setMapStyle(style);
            }
        }

        String type_map = mPreferences.loadString(activity, "type_map");

        // "1", "2" and "3" map to normal, satellite and terrain, and an empty value to normal. Any
        // other non-empty value leaves type_map_int unchanged, which is 0 (MAP_TYPE_NONE) the
        // first time.
        if (!type_map.isEmpty()) {
            if (type_map.equals("1"))
                type_map_int = GoogleMap.MAP_TYPE_NORMAL;
            else if (type_map.equals("2"))
                type_map_int = GoogleMap.MAP_TYPE_SATELLITE;
            else if (type_map.equals("3"))
                type_map_int = GoogleMap.MAP_TYPE_TERRAIN;
        }else{
            type_map_int = GoogleMap.MAP_TYPE_NORMAL;
        }

        mMap.setMapType(type_map_int);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        }

        // The single map_button setting switches the zoom buttons, compass, my-location button and
        // rotate gestures on or off together.
        mUiSettings.setZoomControlsEnabled(map_button);
        mUiSettings.setCompassEnabled(map_button);
        mUiSettings.setMyLocationButtonEnabled(map_button);
        mUiSettings.setRotateGesturesEnabled(map_button);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        }

        // The title joins name and address, and the snippet joins type and comment, each with
        // CRLF.
        mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(object_lat), Double.parseDouble(object_lon))).title(name + "\r\n" + address).snippet(type + "\r\n" + comment).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_on_blue_48dp)));

        // newLatLng keeps the zoom level, so the view stays at zoom 12 centred on the object.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(object_lat), Double.parseDouble(object_lon))));

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Runs again after each invalidateOptionsMenu from set_status_app. Status 0 hides the stop
     * group, 1 hides the start group, 2 hides both, and any other value leaves both visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (status_app == 0) {
            menu.setGroupVisible(R.id.group_stop, false);
        } else if (status_app == 1) {
            menu.setGroupVisible(R.id.group_start, false);
        } else if (status_app == 2) {
            menu.setGroupVisible(R.id.group_start, false);
            menu.setGroupVisible(R.id.group_stop, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                activity.onBackPressed();
                break;

            case R.id.item_start:

                // Starting is allowed only from status 0; any other status just shows a toast
                // saying the request is already in progress.
                if (status_app == 0) {
                    try {
                        set_status_app("start_job");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(activity, "Заявка уже \"В работе\"", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.item_stop:

                // Finishing needs status 1. Status 0 asks the user to start work first, and any
                // other value says the request is already done.
                if (status_app == 1) {
                    try {
                        set_status_app("end_job");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (status_app == 0) {
                    Toast.makeText(activity, "Необходимо начать работать на объекте", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Заявка уже \"Выполнена\"", Toast.LENGTH_SHORT).show();
                }

                break;
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * status is "start_job" or "end_job" as passed by the callers. The method returns right after
     * queuing the POST (or after the offline toast); status_app, the labels and the buttons change
     * only later, in the response callback.
     */
    public void set_status_app(final String status) throws Exception {

		/*-------Включены ли у нас разрешения на местоположение -----*/
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        }

		/*-------Нет подключения к интернету-----*/
        if (Tools.isOffline(getActivity())) {
            Toast.makeText(activity, "Нет соединения с интернетом!", Toast.LENGTH_SHORT).show();
            return;
        }

        /*-------Получаем данные пользователя из настроек-----*/
        OkHttpClient client = new OkHttpClient();

        String login = mPreferences.loadString(activity, "login");
        String password = mPreferences.loadString(activity, "password");
        String id_fcm = mPreferences.loadString(activity, "id_fcm");
        String id_android = mPreferences.loadString(activity, "id_android");

        /*---Если нет точных координат, получим их из памяти для непрерывной работы---*/
        if (lat == null || lon == null) {
            lat = mPreferences.loadString(activity, "lat");
            lon = mPreferences.loadString(activity, "lon");
        }

        /*---Если нет точности зависимое от скорости и расстояние если стоим или меняем координаты, получим её из памяти для непрерывной работы---*/
        if (accuracy == null) {
            accuracy = mPreferences.loadString(activity, "accuracy");
            speed = mPreferences.loadString(activity, "speed");
        }

        // The password goes through Tools.HashMD5 before being sent; all other values are sent as
        // read from preferences, the coordinate fields and the intent.
        FormBody body = new FormBody.Builder()
                .add("login", login)
                .add("password", Tools.HashMD5(password))
                .add("id_android", id_android)
                .add("id_fcm", id_fcm)
                .add("lat", lat)
                .add("lon", lon)
                .add("accuracy", accuracy)
                .add("id_app", id_app)
                .add("status_app", status)
                .build();
        // The endpoint is built from the server address and port in Const plus a fixed path.
        Request request = new Request.Builder()
                .url(Const.SERVER_APP + ":" + Const.SERVER_PORT + "/app/set_status_app_job")
                .post(body)
                .build();
        // OkHttp calls these callbacks on a background thread, so every toast and view change is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                //Обрабатываем ошибку соединения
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
                // For a non-2xx response the user gets a toast and the response is closed. The
                // thrown IOException then leaves the callback, so none of the status handling
                // below runs.
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Удачно выполнить запрос не получилось.
                            Toast.makeText(activity, "Произошла ошибка обработки данных.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                try {
                    // The body is read on the background thread and parsed before moving to the UI
                    // thread; a malformed body goes to the outer catch, which only prints the
                    // trace.
                    final JSONObject json = new JSONObject(response.body().string());

                    activity.runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            // Успешно получил результат запроса.
                            // Операции для UI-потока тут.

                            try {

                                // The reply is expected to carry app (boolean), msg, status_app
                                // (int) and datetime. For example app true with status_app 1 sets
                                // status_app to 1, shows the start time in textView9, locks the
                                // start button and enables the finish button.
                                if (json.getBoolean("app")) {

                                    Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();

                                    if (json.getInt("status_app") == 1){
                                        status_app = 1;
                                        textView9.setText("Дата начала работ: " + json.getString("datetime"));
                                        textView9.setVisibility(View.VISIBLE);
                                        bt_set_status_app_true.setEnabled(false);
                                        bt_set_status_app_true.setText("В работе");
                                        bt_set_status_app_false.setEnabled(true);
                                    }else if (json.getInt("status_app") == 2){
                                        status_app = 2;
                                        textView10.setText("Дата окончания работ: " + json.getString("datetime"));
                                        textView10.setVisibility(View.VISIBLE);
                                        bt_set_status_app_false.setEnabled(false);
                                        bt_set_status_app_false.setText("Завершена");
                                    }
                                } else {
                                    //Заявка сохранилась с ошибками
                                    Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Ошибка в получении данных в json-файле
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reached when an expected key is missing or has the wrong
                                        // type, for example status_app absent; status_app and the
                                        // views keep their earlier state.
                                        Toast.makeText(activity, "Произошла ошибка обработки данных.", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                });
                            }

                            // Runs after every parsed reply, successful or not, so
                            // onPrepareOptionsMenu recomputes the menu groups from the current
                            // status_app.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.invalidateOptionsMenu();
                                }
                            });


                        }
                    });

                } catch (final JSONException e) {
                    // Ошибка в получении данных в json-файле
                    activity.runOnUiThread(new Runnable() {
                        // A body that is not a JSON object only prints the trace; the user sees no
                        // toast in this case.
                        @Override
                        public void run() {
                            e.printStackTrace();
                        }
                    });
                }
            }
        });
    }
}
