/*
 * Sets up the main translation screen. It wires the toolbar and the navigation drawer, then
 * creates a TranslationHelper that is given the output view and calls downloadModel on it. It then
 * fills the input from an opening intent and hooks up the translate button and the two speak
 * buttons. The direction checkbox is read again on every click, so flipping it changes the next
 * translation and the next speech language with no other call.
 */
package com.raltevo.trungviet;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bktranslator.enlishjapanese.R;

/**
 * Main screen: toolbar and drawer, the input, the direction, the translate button, the output and
 * a speak button each for the input and the output.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.DrawerCallback {

    EditText inputView;
    TextView outputView;
    CheckBox japaneseToEnglish;
    TranslationHelper translationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerCallback(this);

        inputView = (EditText) findViewById(R.id.et_input);
        outputView = (TextView) findViewById(R.id.tv_output);
        japaneseToEnglish = (CheckBox) findViewById(R.id.cb_japanese_to_english);
        translationHelper = new TranslationHelper(this, outputView);
        translationHelper.downloadModel();

        // The popup opens this screen with its translation as extra "Q".
        if (getIntent().hasExtra("Q")) {
            inputView.setText(getIntent().getStringExtra("Q"));
        }

        findViewById(R.id.bt_main_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is true while the box is unchecked, which has the same sense
                // as the english flag in speakOnClick; the screen starts with the box unchecked,
                // as MainActivityTest checks.
                translationHelper.translate(inputView.getText().toString(), !japaneseToEnglish.isChecked());
            }
        });
        speakOnClick((ImageButton) findViewById(R.id.ib_input_speak), inputView, true);
        speakOnClick((ImageButton) findViewById(R.id.ib_output_speak), outputView, false);
    }

    /**
     * The input is in the source language of the direction, the output in its target language.
     */
    private void speakOnClick(final ImageButton speakButton, final TextView textView, final boolean input) {
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: for the input button (input true) with the box unchecked, english is
                // true, so the input is spoken in AppConfig.sourceLang. Checking the box flips
                // this to targetLang, and the output button always takes the other language.
                boolean english = input != japaneseToEnglish.isChecked();
                new SpeakTask(MainActivity.this, speakButton, textView.getText().toString(),
                        english ? AppConfig.sourceLang : AppConfig.targetLang).execute();
            }
        });
    }
}
