/*
 * Shows the details of one request, taken entirely from the string extras of the Intent that
 * started the activity, as eleven labelled text views. Nothing is fetched here: onCreate copies
 * each extra into a field and then into its view. When the device is offline, onCreate shows a
 * toast and returns after only the action bar has been set up, so the title, subtitle and texts
 * keep their layout defaults. The hardware back button and the action-bar up arrow both end in
 * onBackPressed, which closes the screen with a slide-right animation.
 */
package ru.evvilin.arming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ru.evvilin.arming.tools.Tools;

public class ApplicationInfoRunsActivity extends AppCompatActivity {

    Activity activity;
    /**
     * Views pair one to one with the extras in onCreate order: textView0 shows id_app and
     * textView10 shows datetime_stop_run.
     */
    TextView textView0, textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10;
    /**
     * getStringExtra returns null for an absent extra, and the string concatenation in onCreate
     * then shows the literal text "null" after the label.
     */
    String
            id_app,
            datetime,
            object,
            name,
            address,
            type,
            comment,
            requires_an_object_run,
            comment_run,
            datetime_start_run,
            datetime_stop_run,
            status_read;
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_info_runs_main);

        setupActionBar();

        // Checked before any extra is read, so an offline start leaves every field and view unset.
        if(Tools.isOffline(this)) {
            Toast.makeText(getApplicationContext(), "Нет соединения с интернетом!", Toast.LENGTH_LONG).show();
            return;
        }

        oslist = new ArrayList<>();
        Intent intent = getIntent();
        id_app = intent.getStringExtra("id_app");
        datetime = intent.getStringExtra("datetime");
        object = intent.getStringExtra("object");
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        type = intent.getStringExtra("type");
        comment = intent.getStringExtra("comment");
        requires_an_object_run = intent.getStringExtra("requires_an_object_run");
        comment_run = intent.getStringExtra("comment_run");
        datetime_start_run = intent.getStringExtra("datetime_start_run");
        datetime_stop_run = intent.getStringExtra("datetime_stop_run");
        status_read = intent.getStringExtra("status_read");

        getSupportActionBar().setTitle("Подробнее о заявке");
        // Built from the request id, e.g. an id_app of "15" gives the subtitle "Заявка № 15".
        getSupportActionBar().setSubtitle("Заявка № "+id_app);

        textView0 = findViewById(R.id.textView0);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        textView6 = findViewById(R.id.textView6);
        textView7 = findViewById(R.id.textView7);
        textView8 = findViewById(R.id.textView8);
        textView9 = findViewById(R.id.textView9);
        textView10 = findViewById(R.id.textView10);

        textView0.setText("ИД заявки: "+id_app);
        textView1.setText("Дата заявки: "+datetime);
        textView2.setText("Номер объекта: "+object);
        textView3.setText("Название объекта: "+name);
        textView4.setText("Адрес объекта: "+address);
        textView5.setText("Тип заявки: "+type);
        textView6.setText("Комментарий: "+comment);
        textView7.setText("Требуется на объект: "+requires_an_object_run);
        textView8.setText("Комментарий к заявке: "+comment_run);
        textView9.setText("Дата начала работ: "+datetime_start_run);
        textView10.setText("Дата окончания работ: "+datetime_stop_run);

    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so this slide-right pair replaces the default closing
        // animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Turns on the up arrow; its clicks arrive in onOptionsItemSelected with the id
     * android.R.id.home.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

            // Routing the up arrow to onBackPressed gives both exits the same finish-and-animate
            // path.
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }

        return super.onOptionsItemSelected(item);
    }
}
