/*
 * Shows three tappable images. Each one hands the URL of a different calendar PDF to an
 * ACTION_VIEW intent, so a PDF viewer or a browser on the device opens it. The activity neither
 * downloads nor renders the files itself.
 */
package com.zendator.connect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendator.connect.R;

public class CalendarActivity extends AppCompatActivity {

    /**
     * The URL is handed to whichever app accepts a view intent for it; the View argument only
     * matches the click-listener shape.
     */
    private void openAcademicCalendar(View v){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://university.example/andr/calendars/ACalendar.pdf"));
        startActivity(intent);

    }

    private void openAthleticCalendar(View v){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://university.example/andr/calendars/SCalendar.pdf"));
        startActivity(intent);

    }

    private void openHolidayCalendar(View v){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://university.example/andr/calendars/HCalendar.pdf"));
        startActivity(intent);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setHomeAsUpIndicator only swaps the icon. setDisplayHomeAsUpEnabled makes the icon
        // appear and routes its taps to onSupportNavigateUp.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.homeupindicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("University Calendars");

        // The three image views map one-to-one onto the academic, athletic and holiday openers
        // below.
        ImageView aIv = (ImageView) findViewById(R.id.imageViewAcademic);
        ImageView sIv = (ImageView) findViewById(R.id.imageViewAthletic);
        ImageView hIv = (ImageView) findViewById(R.id.imageViewHoliday);

        aIv.setOnClickListener(v->{
            openAcademicCalendar(v);
        });

        sIv.setOnClickListener(v->{
            openAthleticCalendar(v);
        });

        hIv.setOnClickListener(v->{
            openHolidayCalendar(v);
        });

    }
}
